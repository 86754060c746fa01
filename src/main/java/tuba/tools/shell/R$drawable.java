package tuba.tools.shell;

public final class R$drawable {
    public static final int ic_launcher=0x7f02008b;
}
