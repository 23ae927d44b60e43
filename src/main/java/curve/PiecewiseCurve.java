package curve;

public final class PiecewiseCurve implements BitmapUtils {

    public final PiecewiseParams params;
    public final int mode; // 0 = inverse transfer, otherwise forward transfer

    public PiecewiseCurve(PiecewiseParams params, int mode) {
        this.mode = mode;
        this.params = params;
    }

    @Override
    public double apply(double value) {
        PiecewiseParams p = params;
        double scale = p.scale;
        double offset = p.offset;
        double slope = p.slope;
        double threshold = p.threshold;
        double power = p.power;

        return switch (mode) {
            case 0 -> { // inverse: below threshold * slope = value / slope
                // The forward branch maps threshold to threshold * slope, so the inverse splits
                // there; threshold 0.1 and slope 2 give 0.2.
                double thresholdValue = threshold * slope;
                if (value >= thresholdValue) {
                    // apply inverse power branch: ((pow(value, 1/power) - offset) / scale)
                    yield (Math.pow(value, 1.0 / power) - offset) / scale;
                } else {
                    // Linear part of the inverse: undoes value * slope.
                    yield value / slope;
                }
            }
            default -> { // forward: below threshold = value * slope
                // Forward compares the raw input against threshold; only the inverse uses the
                // scaled one.
                double thresholdScaled = threshold;
                if (value >= thresholdScaled) {
                    // apply forward: (scale * value + offset)^power
                    yield Math.pow(scale * value + offset, power);
                } else {
                    yield value * slope;
                }
            }
        };
    }
}
