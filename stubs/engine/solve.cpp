// Stand-in for the unavailable native engine libWellaVan.so: expression evaluation and the
// integrators (Euler, RK2, RK4, Auto = Cash-Karp RK45, Stiff = ROS2 Rosenbrock).
#include "engine.h"
#include <algorithm>
#include <cfenv>
#include <cmath>

namespace eng {

namespace {

struct Conv {
	std::deque<std::pair<double, double>> q; // (exit time, amount)
	double amount = 0, in = 0, transit = 0, cap = -1;
};

struct Ctx {
	const Program &p;
	std::vector<double> &v;
	Model &m;
	std::vector<Conv> conv;
	bool stage0 = false;
	int idx[3] = {0, 0, 0};
	Ctx(const Program &p, std::vector<double> &v, Model &m) : p(p), v(v), m(m), conv(p.nconv) {}
};

double interp(const Table &tb, double x)
{
	size_t n = tb.x.size();
	if (x <= tb.x[0] || n == 1)
		return tb.y[0];
	if (x >= tb.x[n - 1])
		return tb.y[n - 1];
	size_t k = std::upper_bound(tb.x.begin(), tb.x.end(), x) - tb.x.begin();
	double f = (x - tb.x[k - 1]) / (tb.x[k] - tb.x[k - 1]);
	return tb.y[k - 1] + f * (tb.y[k] - tb.y[k - 1]);
}

double ev(const Node *n, Ctx &c)
{
	switch (n->k) {
	case Node::NUM:
		return n->num;
	case Node::IDX:
		return c.idx[n->sym];
	case Node::VAR: {
		const Sym &y = c.p.syms[n->sym];
		int off = 0;
		for (size_t d = 0; d < n->a.size(); d++) {
			long ix = lround(ev(n->a[d], c)) - y.base[d];
			if (ix < 0 || ix >= y.size[d])
				return NAN;
			off = off * y.size[d] + (int)ix;
		}
		return c.v[y.slot + off];
	}
	case Node::NEG:
		return -ev(n->a[0], c);
	case Node::NOT:
		return ev(n->a[0], c) == 0;
	case Node::IF:
		return ev(n->a[0], c) != 0 ? ev(n->a[1], c) : ev(n->a[2], c);
	case Node::BIN: {
		double a = ev(n->a[0], c);
		if (n->op == '&')
			return a != 0 && ev(n->a[1], c) != 0;
		if (n->op == '|')
			return a != 0 || ev(n->a[1], c) != 0;
		double b = ev(n->a[1], c);
		switch (n->op) {
		case '+': return a + b;
		case '-': return a - b;
		case '*': return a * b;
		case '/': return a / b;
		case '^': return pow(a, b);
		case '=': return a == b;
		case '#': return a != b;
		case '<': return a < b;
		case '>': return a > b;
		case 'l': return a <= b;
		case 'g': return a >= b;
		}
		return NAN;
	}
	case Node::TAB:
		return interp(c.p.tabs[n->sym], ev(n->a[0], c));
	case Node::CONV: {
		Conv &cv = c.conv[n->sym];
		if (c.stage0) {
			cv.in = ev(n->a[0], c);
			cv.transit = ev(n->a[1], c);
			cv.cap = n->a.size() > 2 ? ev(n->a[2], c) : -1;
		}
		return cv.amount;
	}
	case Node::CALL:
		break;
	}
	double x[3] = {0, 0, 0};
	size_t na = n->a.size();
	for (size_t k = 0; k < na && k < 3; k++)
		x[k] = ev(n->a[k], c);
	double t = c.v[SI_TIME];
	switch (n->op) {
	case 0: return fabs(x[0]);
	case 1: return sqrt(x[0]);
	case 2: return exp(x[0]);
	case 3: case 4: case 24: return log(x[0]);
	case 5: return log10(x[0]);
	case 6: return sin(x[0]);
	case 7: return cos(x[0]);
	case 8: return tan(x[0]);
	case 9: return asin(x[0]);
	case 10: return acos(x[0]);
	case 11: return atan(x[0]);
	case 12: return sinh(x[0]);
	case 13: return cosh(x[0]);
	case 14: return tanh(x[0]);
	case 15: case 16: {
		double r = x[0];
		for (size_t k = 1; k < na; k++) {
			double y = k < 3 ? x[k] : ev(n->a[k], c);
			r = n->op == 15 ? std::min(r, y) : std::max(r, y);
		}
		return r;
	}
	case 17: return trunc(x[0]);
	case 18: return round(x[0]);
	case 19: return fmod(x[0], x[1]);
	case FN_STEP: return t >= x[1] ? x[0] : 0;
	case FN_PULSE: {
		double dt = c.v[c.p.syms[SI_DT].slot], d = t - x[1];
		if (d < -1e-9 * dt)
			return 0;
		if (na > 2 && x[2] > 0)
			d -= floor(d / x[2] + 1e-9) * x[2];
		return d < dt * (1 - 1e-9) ? x[0] / dt : 0;
	}
	case FN_RANDOM: {
		std::uniform_real_distribution<double> u(na > 0 ? x[0] : 0, na > 1 ? x[1] : 1);
		return u(c.m.rng);
	}
	case FN_NORMAL: {
		std::normal_distribution<double> g(na > 0 ? x[0] : 0, na > 1 ? x[1] : 1);
		return g(c.m.rng);
	}
	}
	return NAN;
}

// runs a statement over its elements; dst is the symbol's first element, lim clamps instead of sets
void exec(const Stmt &s, Ctx &c, double *dst)
{
	const Sym &y = c.p.syms[s.sym];
	size_t nd = y.size.size();
	int lo[3], hi[3];
	for (size_t d = 0; d < nd; d++) {
		lo[d] = s.lo.empty() ? y.base[d] : s.lo[d];
		hi[d] = s.lo.empty() ? y.base[d] + y.size[d] - 1 : s.hi[d];
		c.idx[d] = lo[d];
	}
	while (true) {
		int off = 0;
		for (size_t d = 0; d < nd; d++)
			off = off * y.size[d] + c.idx[d] - y.base[d];
		double x = ev(s.rhs, c);
		if (s.k != Stmt::LIMIT)
			dst[off] = x;
		else if (s.rel == '>' ? dst[off] < x : dst[off] > x)
			dst[off] = x;
		size_t d = nd;
		while (d > 0 && ++c.idx[d - 1] > hi[d - 1]) {
			c.idx[d - 1] = lo[d - 1];
			d--;
		}
		if (d == 0)
			return;
	}
}

void evalSym(int k, Ctx &c, bool init)
{
	const Sym &y = c.p.syms[k];
	if (init && y.litinit) {
		c.v[y.slot] = c.m.par[k];
		return;
	}
	for (int si : init ? y.inits : y.defs)
		exec(c.p.stmts[si], c, &c.v[y.slot]);
	if (y.kind == AUX)
		for (int si : y.limits)
			exec(c.p.stmts[si], c, &c.v[y.slot]);
}

// auxiliaries, then derivatives (next values for difference states) at (t, y)
void deriv(Ctx &c, double t, const double *y, double *f)
{
	const Program &p = c.p;
	c.v[SI_TIME] = t;
	for (size_t i = 0; i < p.yslot.size(); i++)
		c.v[p.yslot[i]] = y[i];
	for (int k : p.aux)
		evalSym(k, c, false);
	for (int k : p.states) {
		const Sym &s = p.syms[k];
		double *d = f + p.ypos[s.slot];
		for (int e = 0; e < s.nel; e++)
			d[e] = s.diff ? y[p.ypos[s.slot] + e] : 0;
		for (int si : s.defs)
			exec(p.stmts[si], c, d);
	}
}

void limits(Ctx &c, std::vector<double> &y)
{
	const Program &p = c.p;
	for (int k : p.states)
		for (int si : p.syms[k].limits)
			exec(p.stmts[si], c, &y[p.ypos[p.syms[k].slot]]);
}

bool lu(std::vector<double> &a, std::vector<int> &piv, int n)
{
	for (int k = 0; k < n; k++) {
		int m = k;
		for (int i = k + 1; i < n; i++)
			if (fabs(a[i * n + k]) > fabs(a[m * n + k]))
				m = i;
		if (a[m * n + k] == 0)
			return false;
		piv[k] = m;
		if (m != k)
			for (int j = 0; j < n; j++)
				std::swap(a[k * n + j], a[m * n + j]);
		for (int i = k + 1; i < n; i++) {
			double f = a[i * n + k] /= a[k * n + k];
			for (int j = k + 1; j < n; j++)
				a[i * n + j] -= f * a[k * n + j];
		}
	}
	return true;
}

void solve(const std::vector<double> &a, const std::vector<int> &piv, int n, double *b)
{
	for (int k = 0; k < n; k++) {
		std::swap(b[k], b[piv[k]]);
		for (int i = k + 1; i < n; i++)
			b[i] -= a[i * n + k] * b[k];
	}
	for (int k = n - 1; k >= 0; k--) {
		for (int j = k + 1; j < n; j++)
			b[k] -= a[k * n + j] * b[j];
		b[k] /= a[k * n + k];
	}
}

}

void Model::reset(Program *p)
{
	delete prog;
	prog = p;
	par.resize(p->syms.size());
	for (size_t k = 0; k < p->syms.size(); k++)
		par[k] = p->syms[k].lit;
	result.assign(p->syms.size(), 0);
	result[SI_TIME] = 1;
	if (p->method >= 0)
		method = p->method;
	progress = 0;
	nsteps = eflags = rows = reccols = 0;
	data.clear();
	recsym.clear();
	recoff.clear();
	lastv.clear();
	startValues(lastv);
}

void Model::startValues(std::vector<double> &v)
{
	const Program &p = *prog;
	std::vector<double> pv;
	{
		std::lock_guard<std::mutex> g(mu);
		pv = par;
	}
	v.assign(p.nslots, 0);
	for (size_t k = 0; k < p.syms.size(); k++)
		if (p.syms[k].kind == RESERVED || p.syms[k].kind == PARAM)
			v[p.syms[k].slot] = pv[k];
	Ctx c(p, v, *this);
	for (int k : p.consts)
		evalSym(k, c, false);
	v[SI_TIME] = v[p.syms[SI_STARTTIME].slot];
	c.stage0 = true;
	for (int k : p.order) {
		if (p.syms[k].litinit)
			v[p.syms[k].slot] = pv[k];
		else
			evalSym(k, c, p.syms[k].kind == STATE);
	}
}

double Model::getparam(int i)
{
	if (!prog || i < 0 || i >= (int)prog->syms.size())
		return NAN;
	const Sym &y = prog->syms[i];
	if ((y.kind == RESERVED && i != SI_TIME) || y.kind == PARAM || y.litinit) {
		std::lock_guard<std::mutex> g(mu);
		return par[i];
	}
	if (y.kind == CONST || y.kind == STATE) {
		std::vector<double> v;
		startValues(v);
		return v[y.slot];
	}
	std::lock_guard<std::mutex> g(mu);
	return lastv.empty() ? NAN : lastv[y.slot];
}

void Model::setparam(int i, double x)
{
	if (!prog || i <= 0 || i >= (int)prog->syms.size())
		return;
	const Sym &y = prog->syms[i];
	if (y.kind == RESERVED || y.kind == PARAM || y.litinit) {
		std::lock_guard<std::mutex> g(mu);
		par[i] = x;
	}
}

int Model::run(const std::vector<int> &req, std::string &err)
{
	const Program &p = *prog;
	halted = false;
	progress = 0;
	nsteps = eflags = rows = reccols = 0;
	data.clear();
	recsym.clear();
	recoff.clear();
	for (int k : req)
		if (k >= 0 && k < (int)p.syms.size()) {
			recsym.push_back(k);
			recoff.push_back(reccols);
			reccols += p.syms[k].nel;
		}
	if (recsym.empty())
		return 0;
	feclearexcept(FE_ALL_EXCEPT);
	std::vector<double> v;
	startValues(v);
	auto val = [&](int k) { return v[p.syms[k].slot]; };
	double t = val(SI_STARTTIME), start = t, stop = val(SI_STOPTIME), dt = val(SI_DT);
	double dtmin = val(SI_DTMIN), dtmax = val(SI_DTMAX), dtout = val(SI_DTOUT), tol = val(SI_TOLERANCE);
	int meth = method;
	if (!(dt > 0) || !(stop >= start)) {
		err = !(dt > 0) ? "DT must be greater than zero" : "STOPTIME must be greater than or equal to STARTTIME";
		return -1;
	}
	if (meth >= 3 && p.hasdiff) {
		err = "difference equations need a fixed-step method (Euler, RK2 or RK4)";
		return -1;
	}
	if (meth >= 3 && !(dtmin > 0 && dtmin <= dtmax && tol > 0)) {
		err = "DTMIN, DTMAX and TOLERANCE must be positive, with DTMIN <= DTMAX";
		return -1;
	}
	Ctx c(p, v, *this);
	size_t n = p.yslot.size();
	std::vector<double> y(n), f0(n), y1(n), tmp(n), k[6];
	for (auto &kk : k)
		kk.resize(n);
	for (size_t i = 0; i < n; i++)
		y[i] = v[p.yslot[i]];
	std::vector<int> diff; // difference states keep their value through the stages of a step
	for (int ks : p.states)
		for (int e = 0; p.syms[ks].diff && e < p.syms[ks].nel; e++)
			diff.push_back(p.ypos[p.syms[ks].slot] + e);
	auto f = [&](double tt, std::vector<double> &yy, std::vector<double> &out) {
		for (int i : diff)
			yy[i] = y[i];
		deriv(c, tt, yy.data(), out.data());
	};
	auto point = [&](double tt) { // evaluates at the accepted point, which fixes conveyor inflows
		c.stage0 = true;
		deriv(c, tt, y.data(), f0.data());
		c.stage0 = false;
	};
	auto record = [&]() {
		for (size_t r = 0; r < recsym.size(); r++) {
			const Sym &s = p.syms[recsym[r]];
			data.insert(data.end(), v.begin() + s.slot, v.begin() + s.slot + s.nel);
		}
		rows++;
	};
	// after a step of length h to time t1: difference states, limits, conveyors, the new point
	bool stop_fp = false;
	auto accept = [&](double t1, double h) {
		for (int i : diff)
			y1[i] = f0[i];
		limits(c, y1);
		for (auto &cv : c.conv) {
			double a = cv.in * h;
			if (cv.cap >= 0)
				a = std::min(a, std::max(0.0, cv.cap - cv.amount));
			cv.q.push_back({t + cv.transit, a});
			cv.amount += a;
			while (!cv.q.empty() && cv.q.front().first < t1 - 1e-9 * h) {
				cv.amount -= cv.q.front().second;
				cv.q.pop_front();
			}
		}
		y.swap(y1);
		t = t1;
		point(t);
		nsteps++;
		int fl = fetestexcept(FE_INVALID | FE_OVERFLOW | FE_DIVBYZERO);
		int e = (fl & FE_INVALID ? 1 : 0) | (fl & FE_OVERFLOW ? 2 : 0) | (fl & FE_DIVBYZERO ? 4 : 0);
		for (size_t i = 0; i < n; i++)
			if (!std::isfinite(y[i]))
				e |= std::isnan(y[i]) ? 1 : 2;
		eflags |= e;
		if (e && xstop)
			stop_fp = true;
		double pr = stop > start ? (t - start) / (stop - start) : 1;
		progress = std::min(1.0, std::max(0.0, pr));
	};
	point(t);
	record();
	long m = 1; // next output time is start + m*dtout
	auto output = [&](bool last) {
		if (dtout > 0 && !last && t < start + m * dtout - 1e-9 * dt)
			return;
		record();
		while (dtout > 0 && start + m * dtout <= t + 1e-9 * dt)
			m++;
	};
	if (meth <= 2) {
		long steps = stop > start ? (long)ceil((stop - start) / dt - 1e-9) : 0;
		for (long s = 1; s <= steps && !halted && !stop_fp; s++) {
			double t1 = s == steps ? stop : start + s * dt, h = t1 - t;
			if (meth == 0) {
				for (size_t i = 0; i < n; i++)
					y1[i] = y[i] + h * f0[i];
			} else if (meth == 1) {
				for (size_t i = 0; i < n; i++)
					tmp[i] = y[i] + h / 2 * f0[i];
				f(t + h / 2, tmp, k[1]);
				for (size_t i = 0; i < n; i++)
					y1[i] = y[i] + h * k[1][i];
			} else {
				for (size_t i = 0; i < n; i++)
					tmp[i] = y[i] + h / 2 * f0[i];
				f(t + h / 2, tmp, k[1]);
				for (size_t i = 0; i < n; i++)
					tmp[i] = y[i] + h / 2 * k[1][i];
				f(t + h / 2, tmp, k[2]);
				for (size_t i = 0; i < n; i++)
					tmp[i] = y[i] + h * k[2][i];
				f(t + h, tmp, k[3]);
				for (size_t i = 0; i < n; i++)
					y1[i] = y[i] + h / 6 * (f0[i] + 2 * k[1][i] + 2 * k[2][i] + k[3][i]);
			}
			accept(t1, h);
			output(s == steps);
		}
	} else {
		// Cash-Karp coefficients
		static const double A[6][5] = {{0}, {1. / 5}, {3. / 40, 9. / 40}, {3. / 10, -9. / 10, 6. / 5},
			{-11. / 54, 5. / 2, -70. / 27, 35. / 27},
			{1631. / 55296, 175. / 512, 575. / 13824, 44275. / 110592, 253. / 4096}};
		static const double C[6] = {0, 1. / 5, 3. / 10, 3. / 5, 1, 7. / 8};
		static const double B5[6] = {37. / 378, 0, 250. / 621, 125. / 594, 0, 512. / 1771};
		static const double B4[6] = {2825. / 27648, 0, 18575. / 48384, 13525. / 55296, 277. / 14336, 1. / 4};
		const double gam = 1 + 1 / sqrt(2.0);
		std::vector<double> J(n * n), W(n * n), fj(n);
		std::vector<int> piv(n);
		double h = std::min(std::max(dt, dtmin), dtmax), order = meth == 3 ? 5 : 2;
		while (t < stop && !halted && !stop_fp) {
			double target = dtout > 0 ? std::min(stop, start + m * dtout) : stop;
			double hh = std::min(h, target - t), err = 0;
			bool hit = hh >= target - t;
			if (meth == 3) {
				k[0] = f0;
				for (int s = 1; s < 6; s++) {
					for (size_t i = 0; i < n; i++) {
						double a = 0;
						for (int q = 0; q < s; q++)
							a += A[s][q] * k[q][i];
						tmp[i] = y[i] + hh * a;
					}
					f(t + C[s] * hh, tmp, k[s]);
				}
				for (size_t i = 0; i < n; i++) {
					double a = 0, b = 0;
					for (int q = 0; q < 6; q++) {
						a += B5[q] * k[q][i];
						b += B4[q] * k[q][i];
					}
					y1[i] = y[i] + hh * a;
					err = std::max(err, fabs(hh * (a - b)) / (tol * std::max(1.0, fabs(y[i]))));
				}
			} else {
				// ROS2: (I - gam h J) k1 = f(y); (I - gam h J) k2 = f(y + h k1) - 2 k1
				for (size_t j = 0; j < n; j++) {
					tmp = y;
					double d = sqrt(2.2e-16) * std::max(1.0, fabs(y[j]));
					tmp[j] += d;
					f(t, tmp, fj);
					for (size_t i = 0; i < n; i++)
						J[i * n + j] = (fj[i] - f0[i]) / d;
				}
				for (size_t i = 0; i < n * n; i++)
					W[i] = (i % (n + 1) == 0 ? 1 : 0) - gam * hh * J[i];
				if (!lu(W, piv, (int)n)) {
					err = 1e9;
				} else {
					k[0] = f0;
					solve(W, piv, (int)n, k[0].data());
					for (size_t i = 0; i < n; i++)
						tmp[i] = y[i] + hh * k[0][i];
					f(t + hh, tmp, k[1]);
					for (size_t i = 0; i < n; i++)
						k[1][i] -= 2 * k[0][i];
					solve(W, piv, (int)n, k[1].data());
					for (size_t i = 0; i < n; i++) {
						y1[i] = y[i] + hh * (1.5 * k[0][i] + 0.5 * k[1][i]);
						err = std::max(err, fabs(0.5 * hh * (k[0][i] + k[1][i])) / (tol * std::max(1.0, fabs(y[i]))));
					}
				}
			}
			if (std::isnan(err)) // shrink the step, unless the states are already invalid
				err = std::all_of(y.begin(), y.end(), [](double x) { return std::isfinite(x); }) ? 1e9 : 0;
			double fac = err > 0 ? 0.9 * pow(err, -1 / order) : 5;
			if (err <= 1 || hh <= dtmin * (1 + 1e-9)) {
				accept(hit ? target : t + hh, hh);
				output(t >= stop);
				if (!(hit && hh < h))
					h = hh * std::min(5.0, std::max(0.2, fac));
			} else
				h = hh * std::max(0.1, fac);
			h = std::min(std::max(h, dtmin), dtmax);
		}
	}
	if (stop_fp)
		err = "floating-point exception at TIME = " + std::to_string(t);
	if (!halted)
		progress = 1.0;
	std::lock_guard<std::mutex> g(mu);
	lastv = v;
	return rows;
}

bool Model::calcflow(int xs, int ys, double *a0, double *a1, int n)
{
	const Program &p = *prog;
	int ns = (int)p.syms.size();
	if (xs < 0 || ys < 0 || xs >= ns || ys >= ns || p.syms[xs].kind != STATE || p.syms[ys].kind != STATE
			|| p.syms[xs].nel != 1 || p.syms[ys].nel != 1)
		return false;
	std::vector<double> v;
	feclearexcept(FE_ALL_EXCEPT);
	startValues(v);
	Ctx c(p, v, *this);
	size_t nn = p.yslot.size();
	std::vector<double> y0(nn), y(nn), f(nn);
	for (size_t i = 0; i < nn; i++)
		y0[i] = v[p.yslot[i]];
	int px = p.ypos[p.syms[xs].slot], py = p.ypos[p.syms[ys].slot];
	double t = v[SI_TIME];
	for (int i = 0; i < n; i++) {
		y = y0;
		y[px] = a0[i];
		y[py] = a1[i];
		deriv(c, t, y.data(), f.data());
		a0[i] = f[px] - (p.syms[xs].diff ? y[px] : 0);
		a1[i] = f[py] - (p.syms[ys].diff ? y[py] : 0);
	}
	return !fetestexcept(FE_INVALID | FE_OVERFLOW | FE_DIVBYZERO);
}

double Model::evaluate(const std::string &s, std::string &err)
{
	Program tmp;
	tmp.syms = prog->syms;
	tmp.tabs = prog->tabs;
	try {
		Node *n = parseExpr(tmp, s, nullptr);
		if (!n)
			throw Error("empty expression");
		resolve(tmp, n, 0);
		std::vector<double> v;
		startValues(v);
		for (int k : prog->order)
			if (!lastv.empty())
				std::copy(lastv.begin() + prog->syms[k].slot, lastv.begin() + prog->syms[k].slot + prog->syms[k].nel,
						v.begin() + prog->syms[k].slot);
		if (!lastv.empty())
			v[SI_TIME] = lastv[SI_TIME];
		Ctx c(tmp, v, *this);
		return ev(n, c);
	} catch (Error &e) {
		err = e.what();
		return NAN;
	}
}

}
