package tuba.tools.shell;

public final class R$string {
    public static final int app_name=0x7f0d0013;
    public static final int hello=0x7f0d0063;
}
