package app.threading;

/**
 * Holds one ThreadLocal that its owner sets after construction; kind tells the owners apart.
 */
public final class ThreadLocalHolder {
    public final int kind;
    public ThreadLocal threadLocal;

    public ThreadLocalHolder(int kind) {
        this.kind = kind;
    }
}
