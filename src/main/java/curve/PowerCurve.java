package curve;

public final class PowerCurve implements BitmapUtils {

    public final double exponent;

    /** 0 = root (power 1 / exponent), otherwise power (exponent); negative input is clamped to 0. */
    public final int mode;

    public PowerCurve(int mode, double exponent) {
        this.mode = mode;
        this.exponent = exponent;
    }

    @Override
    public double apply(double value) {
        // Clamping stops pow returning NaN for a negative base with a fractional exponent, e.g.
        // pow(-0.25, 0.5).
        double base = value < 0 ? 0.0 : value;
        return switch (mode) {
            case 0 -> Math.pow(base, 1.0 / exponent); // root
            default -> Math.pow(base, exponent);       // power
        };
    }
}
