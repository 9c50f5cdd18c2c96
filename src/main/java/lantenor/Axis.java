package lantenor;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * One plot axis: its scale, log flag, label and the pixel span the plot gave it. scale always holds
 * the scale in effect; with autoscale on, the plot recomputes it from the data at each layout.
 * ndiv 0 means the axis is not in use.
 */
public class Axis {
	/**
	 * Tick steps for a span normalised to one decade, largest first.
	 */
	public static double[] inc = { 2.0, 1.0, 0.5, 0.2, 0.1 };

	public Scale scale = new Scale();
	public boolean log;

	private String name;
	private String label = "";
	private boolean auto = true;
	private int ndigits = 6;
	/**
	 * p1 starts at 1 so p0 and p1 differ before set_pixels is called.
	 */
	private int p0, p1 = 1;	// pixels of scale.min and scale.max

	public Axis(String name) {
		this.name = name;
	}

	public Scale get_scale() {
		return scale;
	}

	/**
	 * Copies s and turns autoscale off. ndiv 0 in s leaves the divisions to the next layout.
	 */
	public void set_scale(Scale s) {
		scale.copy(s);
		auto = false;
	}

	public boolean get_autoscale() {
		return auto;
	}

	public void set_autoscale() {
		auto = true;
	}

	/**
	 * false keeps the scale now in effect as a fixed one.
	 */
	public void setAutoScale(boolean on) {
		auto = on;
	}

	public boolean get_log() {
		return log;
	}

	public void set_log(boolean on) {
		log = on;
	}

	public void set_label(String s) {
		label = s == null ? "" : s;
	}

	public String get_label() {
		return label;
	}

	public void set_ndigits(int n) {
		ndigits = n;
	}

	/**
	 * Rounds min..max outward to a scale with round ticks. A preset scale.ndiv above 0 is kept as
	 * the number of divisions. An empty range (min > max) gives 0..1.
	 */
	public void calc_scale(double min, double max) {
		int want = scale.ndiv;
		// The negated test also catches NaN.
		if (!(min <= max) || Double.isInfinite(min) || Double.isInfinite(max)) {
			min = log ? 1.0 : 0.0;
			max = log ? 10.0 : 1.0;
		}
		if (log) {
			if (max <= 0.0)
				max = 1.0;
			// On a log axis a non-positive min becomes one decade below max.
			if (min <= 0.0)
				min = max / 10.0;
			// The 1e-6 slack keeps exact powers of ten from moving a decade outward. Min 3 and max
			// 2000 give 1..10^4 in 4 divisions.
			int a = (int) Math.round(Math.floor(Math.log10(min) + 1.e-6));
			int n = (int) Math.round(Math.ceil(Math.log10(max) - 1.e-6)) - a;
			if (n <= 0)
				n = 1;
			// Up to 10 divisions, each a whole number of decades: 13 decades give 7 of 2.
			int step = (n + 10 - 1) / 10;
			// n is rounded up to a whole number of steps.
			if (n % step > 0)
				n += step - n % step;
			scale.min = Math.pow(10.0, a);
			scale.max = Math.pow(10.0, a + n);
			scale.ndiv = want > 0 ? want : n / step;
			return;
		}
		if (min == max) {
			// A single value is widened to include zero: -3 gives -6..0, and 0 gives -1..1.
			if (min < 0.0) { min *= 2.0; max = 0.0; }
			else if (min > 0.0) { min = 0.0; max *= 2.0; }
			else { min = -1.0; max = 1.0; }
		}
		// This is the power of ten at or below the span: a span of 37 gives 10.
		double mag = Math.pow(10.0, Math.floor(Math.log10(max - min)));
		if (want > 0) {
			// The smallest round step (1, 2, 2.5 or 5 times a power of ten) that covers the range
			// in want divisions.
			double[] nice = { 1.0, 2.0, 2.5, 5.0 };
			double step = mag / 100.0, lo = min;
			for (int k = 0; k < 60; k++) {
				// k walks 1, 2, 2.5 and 5 times mag/100, then the next decade, for up to 15
				// decades.
				step = nice[k % 4] * mag / 100.0 * Math.pow(10.0, k / 4);
				lo = Math.floor(min / step + 1.e-9) * step;
				if (lo + want * step >= max - 1.e-9 * step)
					break;
			}
			scale.min = lo;
			scale.max = lo + want * step;
			scale.ndiv = want;
			return;
		}
		double lo = min / mag, hi = max / mag, a, b;
		// % truncates toward zero, so a negative end is first pushed almost a step outward. The
		// small offsets keep exact multiples in place. Min 3 and max 37 give 0..40 in 8 divisions
		// of 5.
		double sa = lo >= 0.0 ? 1.e-3 : -0.999;
		double sb = hi >= 0.0 ? 0.999 : -1.e-3;
		int i = inc.length - 1, n;
		do {
			a = lo + sa * inc[i];
			b = hi + sb * inc[i];
			a -= a % inc[i];
			b -= b % inc[i];
			n = Math.round((float) ((b - a) / inc[i]));
		} while (n > 10 && --i >= 0);
		scale.min = a * mag;
		scale.max = b * mag;
		scale.ndiv = Math.max(n, 1);
	}

	/**
	 * Value at tick i of 0..ndiv; evenly spaced, or geometrically on a log axis.
	 */
	public double tick_value(int i) {
		if (scale.ndiv <= 0)
			return scale.min;
		double f = (double) i / scale.ndiv;
		// Geometric spacing needs both ends positive; otherwise ticks are linear.
		if (log && scale.min > 0.0 && scale.max > 0.0)
			return scale.min * Math.pow(scale.max / scale.min, f);
		double v = scale.min + f * (scale.max - scale.min);
		// Round-off next to zero prints as 0 rather than 1e-17.
		if (Math.abs(v) < 1.e-12 * (scale.max - scale.min))
			v = 0.0;
		return v;
	}

	/**
	 * Label of tick i, with the digits that tell the ticks apart (at most the set number of
	 * significant digits) and no trailing zeros: 0, 0.5, 1, 1.5 or 0.01, 0.1, 1, 10.
	 */
	public String tick_label(int i) {
		if (i < 0 || i > Math.max(scale.ndiv, 0))
			return "";
		double v = tick_value(i);
		int digits = ndigits;
		if (!log && scale.ndiv > 0 && scale.max > scale.min) {
			double step = (scale.max - scale.min) / scale.ndiv;
			// Digits come from v's magnitude minus the step's, plus 3. For v 1.5 and step 0.5 that
			// is 4, printed as "1.5".
			int need = (int) Math.floor(Math.log10(Math.abs(v))) - (int) Math.floor(Math.log10(step)) + 3;
			digits = Math.max(1, Math.min(ndigits, need));
		}
		return fmt(v, digits);
	}

	/**
	 * v to the given significant digits without trailing zeros, plain between 1e-4 and 1e7.
	 */
	static String fmt(double v, int digits) {
		if (v == 0.0 || Double.isNaN(v) || Double.isInfinite(v))
			return v == 0.0 ? "0" : String.valueOf(v);
		BigDecimal b = new BigDecimal(v).round(new MathContext(digits)).stripTrailingZeros();
		double a = Math.abs(v);
		// Outside that range BigDecimal.toString may use exponent notation.
		return a >= 1.e-4 && a < 1.e7 ? b.toPlainString() : b.toString();
	}

	/**
	 * Sets the pixels that scale.min and scale.max are drawn at.
	 */
	void set_pixels(int pmin, int pmax) {
		p0 = pmin;
		p1 = pmax;
	}

	int get_pixel0() { return p0; }
	int get_pixel1() { return p1; }

	private double t(double v) {
		return log ? Math.log(v) : v;
	}

	public double getDouble(int pixel) {
		if (p1 == p0)
			return scale.min;
		// A log axis interpolates in natural log, so pixels map geometrically. Equal pixel ends
		// would divide by zero.
		double v = t(scale.min) + (pixel - p0) * (t(scale.max) - t(scale.min)) / (p1 - p0);
		return log ? Math.exp(v) : v;
	}

	public int getInteger(double value) {
		double span = t(scale.max) - t(scale.min);
		if (span == 0.0)
			return p0;
		return (int) Math.round(p0 + (t(value) - t(scale.min)) * (p1 - p0) / span);
	}

	public void dump(String tag) {
		System.out.println("axis " + tag + " (" + name + "): auto=" + auto + " log=" + log
				+ " label=" + label + " pixels " + p0 + ".." + p1);
		scale.dump();
	}
}
