package lantenor;

/**
 * Amplitude spectrum of a time series. The series is first resampled by linear interpolation at
 * 2^k even steps, since runs with a variable step are uneven. Point k is frequency k/(2^k dt) with
 * its amplitude; the constant term is left out, so every frequency is positive for a log axis.
 */
public class DSFFT extends XYDataset {
	private double[] freq, ampl;

	public DSFFT(XYDataset ts) throws Exception {
		int n = ts.getN();
		if (n < 4)
			throw new Exception("FFT needs at least 4 points");
		double t0 = ts.getX(0), t1 = ts.getX(n - 1);
		if (!(t1 > t0))
			throw new Exception("FFT needs increasing x values");

		// Smallest power of two that is at least n and at least 4. For example, n 1000 gives m
		// 1024, and n 1024 stays 1024.
		int m = 4;
		while (m < n)
			m *= 2;
		// m - 1 steps, so sample 0 falls on t0 and sample m - 1 on t1.
		double dt = (t1 - t0) / (m - 1);
		double[] re = new double[m], im = new double[m];
		XYInterpolate xi = new XYInterpolate(ts);
		for (int i = 0; i < m; i++)
			re[i] = xi.getY(t0 + i * dt);
		fft(re, im);

		// Bins 1 to m/2; bin m/2 is the Nyquist one, and bins above it mirror those below for real
		// input.
		int nf = m / 2;
		freq = new double[nf];
		ampl = new double[nf];
		for (int k = 1; k <= nf; k++) {
			// With m 1024 and dt 0.01, the first frequency is about 0.098 and the last is 50.
			freq[k - 1] = k / (m * dt);
			// Dividing by m turns the transform sum into an amplitude in the units of y.
			double a = Math.hypot(re[k], im[k]) / m;
			// Each frequency below the Nyquist one also stands for its negative twin.
			ampl[k - 1] = k < nf ? 2.0 * a : a;
		}
	}

	/**
	 * In-place radix-2 transform; the length must be a power of two.
	 */
	private static void fft(double[] re, double[] im) {
		int n = re.length;
		// Bit-reversal reordering: j is i with its bits reversed. Swapping only when i < j swaps
		// each pair once.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		// Butterfly stages of length 2, 4, up to n. The negative angle makes this the forward
		// transform.
		for (int len = 2; len <= n; len <<= 1) {
			double ang = -2.0 * Math.PI / len;
			double wr = Math.cos(ang), wi = Math.sin(ang);
			for (int i = 0; i < n; i += len) {
				double cr = 1.0, ci = 0.0;
				for (int k = 0; k < len / 2; k++) {
					int a = i + k, b = a + len / 2;
					double xr = re[b] * cr - im[b] * ci, xim = re[b] * ci + im[b] * cr;
					re[b] = re[a] - xr; im[b] = im[a] - xim;
					re[a] += xr; im[a] += xim;
					// The twiddle factor is advanced by multiplication instead of a fresh cos and
					// sin per k.
					double t = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = t;
				}
			}
		}
	}

	public int getN() { return freq.length; }
	public double getX(int k) { return freq[k]; }
	public double getY(int k) { return ampl[k]; }

	public XYDataset get() {
		return this;
	}

	/**
	 * Index of the largest amplitude.
	 */
	public int getPeak() {
		// Ties keep the lower index. The spectrum is never empty, since m is at least 4.
		int p = 0;
		for (int k = 1; k < ampl.length; k++)
			if (ampl[k] > ampl[p])
				p = k;
		return p;
	}
}
