package tuba.tools.shell;

public final class R$layout {
    public static final int main=0x7f03002d;
}
