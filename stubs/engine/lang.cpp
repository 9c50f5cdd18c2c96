// Stand-in for the unavailable native engine libWellaVan.so: the model language (lexer, parser,
// symbol table, classification and evaluation order).
#include "engine.h"
#include <algorithm>
#include <cmath>
#include <cstdlib>
#include <cstring>
#include <functional>

namespace eng {

const Func funcs[] = {
	{"ABS", 1, 1}, {"SQRT", 1, 1}, {"EXP", 1, 1}, {"LN", 1, 1}, {"LOG", 1, 1}, {"LOG10", 1, 1},
	{"SIN", 1, 1}, {"COS", 1, 1}, {"TAN", 1, 1}, {"ARCSIN", 1, 1}, {"ARCCOS", 1, 1}, {"ARCTAN", 1, 1},
	{"SINH", 1, 1}, {"COSH", 1, 1}, {"TANH", 1, 1}, {"MIN", 1, 99}, {"MAX", 1, 99}, {"INT", 1, 1},
	{"ROUND", 1, 1}, {"MOD", 2, 2}, {"STEP", 1, 2}, {"PULSE", 1, 3}, {"RANDOM", 0, 2}, {"NORMAL", 0, 2},
	{"LOGN", 1, 1}, {nullptr, 0, 0}};

static const char *reserved[SI_BASE] = {"TIME", "STARTTIME", "STOPTIME", "DT", "DTMIN", "DTMAX", "DTOUT", "TOLERANCE", "ROOTTOL"};
static const double defaults[SI_BASE] = {0, 0, 10, 0.02, 1e-6, 1, 0, 0.01, 0.001};
static const char *keywords[] = {"IF", "THEN", "ELSE", "AND", "OR", "NOT", "METHOD", "RENAME", "DISPLAY", "LIMIT",
	"INIT", "NEXT", "GUESS", "ROOTI", "ROOTS", "FLOW", "GRAPH", "CONVEYOR", nullptr};
const char *methodNames[5] = {"Euler", "RK2", "RK4", "Auto", "Stiff"};

std::string upper(std::string s)
{
	for (auto &c : s)
		c = (char)toupper((unsigned char)c);
	return s;
}

static int findIn(const char *const *list, const std::string &key)
{
	for (int i = 0; list[i]; i++)
		if (key == list[i])
			return i;
	return -1;
}

static int findFunc(const std::string &key)
{
	for (int i = 0; funcs[i].name; i++)
		if (key == funcs[i].name)
			return i;
	return -1;
}

int Program::find(const std::string &name) const
{
	std::string k = upper(name);
	for (size_t i = 0; i < syms.size(); i++)
		if (syms[i].key == k)
			return (int)i;
	return -1;
}

static std::string where(const Tok &t)
{
	return "line " + std::to_string(t.line) + ": ";
}

std::vector<Tok> lex(const std::string &s)
{
	std::vector<Tok> out;
	int line = 1;
	size_t i = 0, n = s.size();
	auto isid = [](char c) { return isalnum((unsigned char)c) || c == '_'; };
	while (true) {
		while (i < n && (isspace((unsigned char)s[i]) || s[i] == ';' || s[i] == '{')) {
			if (s[i] == ';') {
				while (i < n && s[i] != '\n')
					i++;
			} else if (s[i] == '{') {
				int depth = 0;
				do {
					if (s[i] == '{')
						depth++;
					else if (s[i] == '}')
						depth--;
					else if (s[i] == '\n')
						line++;
					i++;
				} while (i < n && depth > 0);
			} else {
				if (s[i] == '\n')
					line++;
				i++;
			}
		}
		Tok t{Tok::END, "", 0, (int)i, 0, line};
		if (i >= n) {
			out.push_back(t);
			return out;
		}
		size_t b = i;
		char c = s[i];
		if (isdigit((unsigned char)c) || (c == '.' && i + 1 < n && isdigit((unsigned char)s[i + 1]))) {
			while (i < n && isdigit((unsigned char)s[i]))
				i++;
			if (i < n && s[i] == '.' && !(i + 1 < n && s[i + 1] == '.'))
				for (i++; i < n && isdigit((unsigned char)s[i]);)
					i++;
			if (i < n && (s[i] == 'e' || s[i] == 'E')) {
				size_t j = i + 1;
				if (j < n && (s[j] == '+' || s[j] == '-'))
					j++;
				if (j < n && isdigit((unsigned char)s[j]))
					for (i = j; i < n && isdigit((unsigned char)s[i]);)
						i++;
			}
			t.k = Tok::NUM;
			t.num = strtod(s.substr(b, i - b).c_str(), nullptr);
		} else if (isalpha((unsigned char)c) || c == '_' || (c == '#' && i + 1 < n && isid(s[i + 1]))) {
			t.k = c == '#' ? Tok::DS : Tok::ID;
			for (i++; i < n && isid(s[i]);)
				i++;
			while (t.k == Tok::ID && i < n && s[i] == '\'')
				i++;
		} else {
			static const char *ops2[] = {"..", "<=", ">=", "<>", nullptr};
			t.k = Tok::OP;
			i++;
			for (int k = 0; ops2[k]; k++)
				if (s.compare(b, 2, ops2[k]) == 0)
					i = b + 2;
			if (i == b + 1 && !strchr("+-*/^()[],=<>", c))
				throw Error("line " + std::to_string(line) + ": unexpected character '" + std::string(1, c & 0x80 ? '?' : c) + "'", (int)b, 1);
		}
		t.s = s.substr(b, i - b);
		t.len = (int)(i - b);
		out.push_back(t);
	}
}

// points in order of x, for interpolation
static void sortTable(Table &tb)
{
	std::vector<std::pair<double, double>> pts;
	for (size_t k = 0; k < tb.x.size(); k++)
		pts.push_back({tb.x[k], tb.y[k]});
	std::stable_sort(pts.begin(), pts.end(), [](auto &a, auto &b) { return a.first < b.first; });
	for (size_t k = 0; k < pts.size(); k++) {
		tb.x[k] = pts[k].first;
		tb.y[k] = pts[k].second;
	}
}

struct Parser {
	Program &p;
	std::vector<Tok> t;
	size_t i = 0;
	std::vector<Tok> *names = nullptr;
	int subscript = 0; // depth of [ ]
	std::vector<std::pair<std::string, std::string>> renames;
	std::vector<std::string> display;

	Parser(Program &p, const std::string &text) : p(p), t(lex(text)) {}
	const Tok &at(size_t k = 0) { return t[std::min(i + k, t.size() - 1)]; }
	bool op(const char *s, size_t k = 0) { return at(k).k == Tok::OP && at(k).s == s; }
	bool id(const char *s, size_t k = 0) { return at(k).k == Tok::ID && upper(at(k).s) == s; }
	bool keyword(size_t k = 0) { return at(k).k == Tok::ID && findIn(keywords, upper(at(k).s)) >= 0; }
	[[noreturn]] void fail(const std::string &msg)
	{
		const Tok &k = at();
		throw Error(where(k) + msg + (k.k == Tok::END ? " (at end of text)" : " (near '" + k.s + "')"), k.pos, k.len);
	}
	void expect(const char *s)
	{
		if (!op(s))
			fail(std::string("'") + s + "' expected");
		i++;
	}
	std::string ident()
	{
		if (at().k != Tok::ID || keyword())
			fail("name expected");
		return t[i++].s;
	}
	Node *mk(Node::K k, Node *x = nullptr, Node *y = nullptr, int o = 0)
	{
		Node *n = p.node(k, at().line);
		n->op = o;
		if (x)
			n->a.push_back(x);
		if (y)
			n->a.push_back(y);
		return n;
	}

	Node *expr()
	{
		if (id("IF")) {
			i++;
			Node *n = mk(Node::IF, expr());
			if (!id("THEN"))
				fail("THEN expected");
			i++;
			n->a.push_back(expr());
			if (!id("ELSE"))
				fail("ELSE expected");
			i++;
			n->a.push_back(expr());
			return n;
		}
		Node *n = conj();
		while (id("OR")) {
			i++;
			n = mk(Node::BIN, n, conj(), '|');
		}
		return n;
	}
	Node *conj()
	{
		Node *n = negation();
		while (id("AND")) {
			i++;
			n = mk(Node::BIN, n, negation(), '&');
		}
		return n;
	}
	Node *negation()
	{
		if (id("NOT")) {
			i++;
			return mk(Node::NOT, negation());
		}
		Node *n = sum();
		static const char *rel[] = {"=", "<>", "<", ">", "<=", ">=", nullptr};
		static const char code[] = "=#<>lg";
		for (int k = 0; rel[k]; k++)
			if (op(rel[k])) {
				i++;
				return mk(Node::BIN, n, sum(), code[k]);
			}
		return n;
	}
	Node *sum()
	{
		Node *n = prod();
		while (op("+") || op("-")) {
			int o = t[i++].s[0];
			n = mk(Node::BIN, n, prod(), o);
		}
		return n;
	}
	Node *prod()
	{
		Node *n = unary();
		while (op("*") || op("/")) {
			int o = t[i++].s[0];
			n = mk(Node::BIN, n, unary(), o);
		}
		return n;
	}
	Node *unary()
	{
		if (op("+")) {
			i++;
			return unary();
		}
		if (op("-") || id("NOT")) {
			Node::K k = op("-") ? Node::NEG : Node::NOT;
			i++;
			return mk(k, unary());
		}
		Node *n = primary();
		if (op("^")) {
			i++;
			n = mk(Node::BIN, n, unary(), '^');
		}
		return n;
	}
	// "(" [sign] number "," [sign] number ")" at offset k, the length of the pattern or 0
	size_t point(size_t k)
	{
		size_t s = k;
		if (!op("(", k++))
			return 0;
		for (int c = 0; c < 2; c++) {
			if (op("-", k) || op("+", k))
				k++;
			if (at(k++).k != Tok::NUM || !op(c ? ")" : ",", k++))
				return 0;
		}
		return k - s;
	}
	double number()
	{
		double sg = op("-") ? -1 : 1;
		if (op("-") || op("+"))
			i++;
		return sg * t[i++].num;
	}
	Node *primary()
	{
		const Tok &tk = at();
		if (tk.k == Tok::NUM) {
			Node *n = mk(Node::NUM);
			n->num = tk.num;
			i++;
			return n;
		}
		if (op("(")) {
			i++;
			Node *n = expr();
			expect(")");
			return n;
		}
		if (tk.k == Tok::DS) {
			Node *n = mk(Node::TAB);
			n->name = tk.s;
			i++;
			expect("(");
			n->a.push_back(expr());
			expect(")");
			return n;
		}
		if (tk.k != Tok::ID)
			fail("expression expected");
		std::string key = upper(tk.s);
		if (key == "GRAPH" && op("(", 1)) {
			i += 2;
			Node *n = mk(Node::TAB, expr());
			expect(")");
			n->sym = (int)p.tabs.size();
			p.tabs.push_back(Table());
			Table &tb = p.tabs.back();
			for (size_t l; (l = point(0)) || (op(",") && (l = point(1)));) {
				if (op(","))
					i++;
				i++;
				tb.x.push_back(number());
				i++;
				tb.y.push_back(number());
				i++;
			}
			if (tb.x.empty())
				fail("graph points (x,y) expected");
			sortTable(tb);
			return n;
		}
		if (key == "CONVEYOR" && op("(", 1)) {
			i += 2;
			Node *n = mk(Node::CONV);
			if (op(",")) {
				n->a.push_back(mk(Node::NUM));
			} else
				n->a.push_back(expr());
			while (op(",") && n->a.size() < 3) {
				i++;
				n->a.push_back(expr());
			}
			expect(")");
			if (n->a.size() < 2)
				fail("CONVEYOR needs an inflow and a transit time");
			n->sym = p.nconv++;
			return n;
		}
		int f = findFunc(key);
		if (f >= 0 && op("(", 1)) {
			i += 2;
			Node *n = mk(Node::CALL);
			n->op = f;
			if (!op(")")) {
				n->a.push_back(expr());
				while (op(",")) {
					i++;
					n->a.push_back(expr());
				}
			}
			expect(")");
			if ((int)n->a.size() < funcs[f].min || (int)n->a.size() > funcs[f].max)
				throw Error(where(tk) + "wrong number of arguments to " + key, tk.pos, tk.len);
			return n;
		}
		if (key == "IF") // wherever an operand stands; its ELSE branch extends as far right as it can
			return expr();
		if (keyword())
			fail("unexpected keyword");
		Node *n = mk(Node::VAR);
		n->name = tk.s;
		if (names && findIn(reserved, key) < 0 && key != "PI" && !(subscript && key.size() == 1 && strchr("IJK", key[0])))
			names->push_back(tk);
		i++;
		if (op("[")) {
			subscript++;
			do {
				i++;
				n->a.push_back(expr());
			} while (op(","));
			expect("]");
			subscript--;
		}
		return n;
	}

	// name ["[" range {"," range} "]"]
	void target(Stmt &s)
	{
		s.line = at().line;
		s.name = ident();
		if (op("[")) {
			do {
				i++;
				Node *lo = expr(), *hi = nullptr;
				if (op("..")) {
					i++;
					hi = expr();
				}
				s.rng.push_back({lo, hi});
			} while (op(","));
			expect("]");
		}
	}
	void stmt()
	{
		Stmt s;
		s.line = at().line;
		std::string key = at().k == Tok::ID ? upper(at().s) : "";
		if (key == "METHOD") {
			i++;
			int m = -1;
			key = upper(ident());
			for (int k = 0; k < 5; k++)
				if (key == upper(methodNames[k]))
					m = k;
			if (m < 0) {
				i--;
				fail("unknown integration method");
			}
			p.method = m;
			p.methodline = s.line;
			return;
		}
		if (key == "RENAME") {
			i++;
			std::string a = ident();
			expect("=");
			renames.push_back({a, ident()});
			return;
		}
		if (key == "DISPLAY") {
			do {
				i++;
				display.push_back(upper(ident()));
			} while (op(","));
			return;
		}
		if (key == "GUESS" || key == "ROOTI" || key == "ROOTS" || key == "FLOW")
			fail(key + " statements are not supported");
		if (key == "LIMIT") {
			i++;
			s.k = Stmt::LIMIT;
			target(s);
			if (op(">=") || op(">"))
				s.rel = '>';
			else if (op("<=") || op("<"))
				s.rel = '<';
			else
				fail("LIMIT needs >= or <=");
			i++;
			s.rhs = sum();
		} else {
			bool paren = false;
			if (key == "INIT" || key == "NEXT") {
				s.k = key == "INIT" ? Stmt::INIT : Stmt::NEXT;
				i++;
				if ((paren = op("(")))
					i++;
				target(s);
			} else if (key == "D" && op("/", 1) && id("DT", 2) && op("(", 3)) {
				s.k = Stmt::DERIV;
				i += 4;
				target(s);
				paren = true;
			} else {
				s.k = Stmt::ASSIGN;
				target(s);
				if (s.rng.empty() && op("(") && id("T", 1) && op("+", 2) && id("DT", 3) && op(")", 4)) {
					s.k = Stmt::NEXT;
					i += 5;
				} else if (op("("))
					fail("user-defined functions are not supported");
			}
			if (paren)
				expect(")");
			expect("=");
			s.rhs = expr();
		}
		p.stmts.push_back(s);
	}
};

Node *parseExpr(Program &p, const std::string &text, std::vector<Tok> *names)
{
	Parser ps(p, text);
	ps.names = names;
	if (ps.at().k == Tok::END)
		return nullptr;
	Node *n = ps.expr();
	if (ps.at().k != Tok::END)
		ps.fail("unexpected text after the expression");
	return n;
}

static std::string primes(const std::string &name, int n)
{
	return name + std::string(n, '\'');
}

struct Compiler {
	Program &p;
	const DatasetFn &ds;
	Compiler(Program &p, const DatasetFn &ds) : p(p), ds(ds) {}

	[[noreturn]] void fail(int line, const std::string &msg) { throw Error("line " + std::to_string(line) + ": " + msg); }

	int addSym(const std::string &name)
	{
		int k = p.find(name);
		if (k >= 0)
			return k;
		Sym s;
		s.name = name;
		s.key = upper(name);
		s.user = true;
		p.syms.push_back(s);
		return (int)p.syms.size() - 1;
	}
	void attach(int si, int line)
	{
		Stmt &s = p.stmts[si];
		s.sym = addSym(s.name);
		Sym &y = p.syms[s.sym];
		if (!y.user && (s.k != Stmt::ASSIGN || s.sym == SI_TIME))
			fail(line, y.name + " is a reserved symbol");
		(s.k == Stmt::INIT ? y.inits : s.k == Stmt::LIMIT ? y.limits : y.defs).push_back(si);
	}
	static bool literal(const Node *n, double &v)
	{
		if (n->k == Node::NEG && n->a[0]->k == Node::NUM) {
			v = -n->a[0]->num;
			return true;
		}
		if (n->k == Node::NUM)
			v = n->num;
		return n->k == Node::NUM;
	}
	// a subscript bound: numbers and scalar symbols defined by such expressions
	double constant(const Node *n, int depth)
	{
		if (depth > 50)
			fail(n->line, "circular array bound");
		switch (n->k) {
		case Node::NUM:
			return n->num;
		case Node::NEG:
			return -constant(n->a[0], depth + 1);
		case Node::BIN: {
			double a = constant(n->a[0], depth + 1), b = constant(n->a[1], depth + 1);
			switch (n->op) {
			case '+': return a + b;
			case '-': return a - b;
			case '*': return a * b;
			case '/': return a / b;
			}
			break;
		}
		case Node::VAR: {
			int k = p.find(n->name);
			if (k >= SI_BASE && p.syms[k].defs.size() == 1 && p.stmts[p.syms[k].defs[0]].k == Stmt::ASSIGN
					&& p.stmts[p.syms[k].defs[0]].rng.empty())
				return constant(p.stmts[p.syms[k].defs[0]].rhs, depth + 1);
			break;
		}
		default:
			break;
		}
		fail(n->line, "array bounds must be constant");
	}

	void resolve(Node *n, int ndim)
	{
		for (Node *c : n->a)
			resolve(c, ndim);
		if (n->k == Node::TAB && !n->name.empty()) {
			n->sym = -1;
			for (size_t k = 0; k < p.tabs.size(); k++)
				if (upper(p.tabs[k].name) == upper(n->name))
					n->sym = (int)k;
			if (n->sym < 0) {
				Table tb;
				tb.name = n->name;
				if (!ds || !ds(n->name, tb.x, tb.y) || tb.x.empty())
					fail(n->line, "dataset " + n->name + " not found");
				sortTable(tb);
				n->sym = (int)p.tabs.size();
				p.tabs.push_back(tb);
			}
		}
		if (n->k != Node::VAR)
			return;
		std::string key = upper(n->name);
		int d = key == "I" ? 0 : key == "J" ? 1 : key == "K" ? 2 : -1;
		if (d >= 0 && d < ndim && n->a.empty()) {
			n->k = Node::IDX;
			n->sym = d;
			return;
		}
		n->sym = p.find(n->name);
		if (n->sym < 0) {
			if (key == "PI" && n->a.empty()) {
				n->k = Node::NUM;
				n->num = M_PI;
				return;
			}
			fail(n->line, "undefined symbol '" + n->name + "'");
		}
		const Sym &y = p.syms[n->sym];
		if (n->a.empty() && !y.size.empty()) {
			if ((int)y.size.size() != ndim)
				fail(n->line, "array '" + y.name + "' needs a subscript");
			for (int k = 0; k < ndim; k++) {
				Node *x = p.node(Node::IDX, n->line);
				x->sym = k;
				n->a.push_back(x);
			}
		}
		if (n->a.size() != y.size.size())
			fail(n->line, "wrong number of subscripts for '" + y.name + "'");
	}

	static void refs(const Node *n, std::vector<int> &out, bool &implicit)
	{
		if (n->k == Node::VAR)
			out.push_back(n->sym);
		if (n->k == Node::CONV || (n->k == Node::CALL && n->op >= FN_STEP))
			implicit = true;
		for (const Node *c : n->a)
			refs(c, out, implicit);
	}

	void run(std::vector<std::pair<std::string, std::string>> &renames, std::vector<std::string> &display)
	{
		for (int k = 0; k < SI_BASE; k++) {
			Sym s;
			s.name = s.key = s.syskey = reserved[k];
			s.kind = RESERVED;
			s.display = k == SI_TIME;
			s.lit = defaults[k];
			s.varying = k == SI_TIME;
			p.syms.push_back(s);
		}
		for (auto &r : renames) {
			int k = p.find(r.first);
			if (k < 0 || k >= SI_BASE)
				fail(1, "RENAME applies to reserved symbols only ('" + r.first + "')");
			p.syms[k].name = r.second;
			p.syms[k].key = upper(r.second);
		}
		// primed names: x'' = e defines x'' = e, and states x, x' whose derivatives are x', x''
		std::vector<Stmt> all;
		for (auto &s : p.stmts) {
			size_t q = s.name.find('\'');
			for (size_t k = 0; s.k == Stmt::ASSIGN && q != std::string::npos && k < s.name.size() - q; k++) {
				Stmt d = s;
				d.k = Stmt::DERIV;
				d.name = primes(s.name.substr(0, q), (int)k);
				d.rhs = p.node(Node::VAR, s.line);
				d.rhs->name = primes(s.name.substr(0, q), (int)k + 1);
				all.push_back(d);
			}
			all.push_back(s);
		}
		p.stmts = all;
		for (size_t si = 0; si < p.stmts.size(); si++)
			attach((int)si, p.stmts[si].line);
		for (auto &y : p.syms)
			if (y.user && !display.empty())
				y.display = std::find(display.begin(), display.end(), y.key) != display.end();
		for (auto &d : display)
			if (p.find(d) < 0)
				fail(1, "DISPLAY of an undefined symbol '" + d + "'");
		// classification
		for (size_t k = 0; k < p.syms.size(); k++) {
			Sym &y = p.syms[k];
			int nd = 0, nn = 0, na = 0;
			for (int si : y.defs)
				(p.stmts[si].k == Stmt::DERIV ? nd : p.stmts[si].k == Stmt::NEXT ? nn : na)++;
			if (y.kind == RESERVED) { // the last assignment wins, as submodels may each set DT
				if (y.defs.size() > 1)
					y.defs.erase(y.defs.begin(), y.defs.end() - 1);
				if (y.defs.size() == 1 && !literal(p.stmts[y.defs[0]].rhs, y.lit))
					y.kind = CONST;
				continue;
			}
			int line = y.defs.empty() ? (y.inits.empty() ? p.stmts[y.limits[0]].line : p.stmts[y.inits[0]].line) : p.stmts[y.defs.back()].line;
			bool scalar = std::all_of(y.defs.begin(), y.defs.end(), [&](int si) { return p.stmts[si].rng.empty(); });
			if (((nd || nn) && na) || (scalar && y.defs.size() > 1) || (y.inits.size() > 1 && p.stmts[y.inits[1]].rng.empty()))
				fail(line, "duplicate definition of '" + y.name + "'");
			if ((nd || nn) && na)
				fail(line, "duplicate definition of '" + y.name + "'");
			if (nd && nn)
				fail(line, "'" + y.name + "' has both a derivative and a difference equation");
			if (nd || nn) {
				y.kind = STATE;
				y.diff = nn > 0;
				y.varying = true;
				if (y.inits.empty())
					fail(line, "missing INIT for '" + y.name + "'");
			} else if (!y.inits.empty())
				fail(line, "INIT of '" + y.name + "', which is not a state variable");
			else if (y.defs.empty())
				fail(line, "undefined symbol '" + y.name + "'");
			else
				y.kind = AUX;
		}
		// dimensions, then slots
		for (auto &s : p.stmts) {
			for (auto &r : s.rng) {
				s.lo.push_back((int)lround(constant(r.first, 0)));
				s.hi.push_back(r.second ? (int)lround(constant(r.second, 0)) : s.lo.back());
				if (s.hi.back() < s.lo.back())
					fail(s.line, "empty subscript range");
			}
			Sym &y = p.syms[s.sym];
			if (s.rng.empty())
				continue;
			if (s.rng.size() > 3)
				fail(s.line, "arrays have at most 3 dimensions");
			if (y.base.empty()) {
				y.base = s.lo;
				y.size.assign(s.lo.size(), 0);
			} else if (y.base.size() != s.lo.size())
				fail(s.line, "'" + y.name + "' is used with different numbers of subscripts");
			for (size_t d = 0; d < s.lo.size(); d++) {
				int top = std::max(y.base[d] + y.size[d] - 1, s.hi[d]);
				y.base[d] = std::min(y.base[d], s.lo[d]);
				y.size[d] = top - y.base[d] + 1;
			}
		}
		for (auto &y : p.syms) {
			for (int n : y.size)
				y.nel *= n;
			y.slot = p.nslots;
			p.nslots += y.nel;
			if (y.kind == AUX && y.defs.size() == 1 && y.size.empty() && literal(p.stmts[y.defs[0]].rhs, y.lit))
				y.kind = PARAM;
			if (y.kind == STATE && y.inits.size() == 1 && y.size.empty() && literal(p.stmts[y.inits[0]].rhs, y.lit))
				y.litinit = true;
			if (!y.size.empty())
				for (int si : y.defs)
					if (p.stmts[si].k == Stmt::ASSIGN && p.stmts[si].rng.empty())
						fail(p.stmts[si].line, "array '" + y.name + "' needs a subscript range");
		}
		for (auto &s : p.stmts)
			resolve(s.rhs, s.rng.empty() ? (int)p.syms[s.sym].size.size() : (int)s.rng.size());
		// evaluation order: constants and auxiliaries after what they use, states after what their INIT uses
		int n = (int)p.syms.size();
		std::vector<std::vector<int>> deps(n);
		std::vector<char> implicit(n, 0);
		for (int k = 0; k < n; k++) {
			Sym &y = p.syms[k];
			bool imp = false;
			if (y.kind == STATE) {
				for (int si : y.inits)
					refs(p.stmts[si].rhs, deps[k], imp);
			} else if (y.kind == AUX || y.kind == CONST) {
				for (int si : y.defs)
					refs(p.stmts[si].rhs, deps[k], imp);
				for (int si : y.limits)
					refs(p.stmts[si].rhs, deps[k], imp);
			}
			implicit[k] = imp;
		}
		std::vector<int> mark(n, 0), path;
		std::function<void(int)> visit = [&](int k) {
			Sym &y = p.syms[k];
			if (mark[k] == 2 || !(y.kind == STATE || y.kind == AUX || y.kind == CONST))
				return;
			if (mark[k] == 1) {
				std::string c;
				for (size_t q = std::find(path.begin(), path.end(), k) - path.begin(); q < path.size(); q++)
					c += p.syms[path[q]].name + " -> ";
				fail(p.stmts[y.defs.empty() ? y.inits[0] : y.defs[0]].line, "circular definition: " + c + y.name);
			}
			mark[k] = 1;
			path.push_back(k);
			for (int d : deps[k])
				if (d != k)
					visit(d);
			path.pop_back();
			mark[k] = 2;
			bool var = y.kind == STATE || implicit[k];
			for (int d : deps[k])
				var = var || p.syms[d].varying;
			y.varying = var;
			if (y.kind == AUX || y.kind == CONST) {
				y.kind = var ? AUX : CONST;
				if (var && !y.user)
					fail(p.stmts[y.defs[0]].line, y.name + " must be constant");
				(var ? p.aux : p.consts).push_back(k);
			}
			if (var)
				p.order.push_back(k);
		};
		for (int k = 0; k < n; k++)
			visit(k);
		p.ypos.assign(p.nslots, -1);
		for (int k = 0; k < n; k++)
			if (p.syms[k].kind == STATE) {
				p.states.push_back(k);
				p.hasdiff = p.hasdiff || p.syms[k].diff;
				for (int e = 0; e < p.syms[k].nel; e++) {
					p.ypos[p.syms[k].slot + e] = (int)p.yslot.size();
					p.yslot.push_back(p.syms[k].slot + e);
				}
			}
		for (auto &s : p.stmts)
			if (s.k == Stmt::LIMIT && p.syms[s.sym].kind != STATE && p.syms[s.sym].kind != AUX)
				fail(s.line, "LIMIT applies to state variables and formulas only");
		if (p.hasdiff && p.method >= 3)
			fail(p.methodline, "difference equations need a fixed-step method (Euler, RK2 or RK4)");
	}
};

Program *compile(const std::string &text, const DatasetFn &ds)
{
	Program *p = new Program();
	try {
		Parser ps(*p, text);
		while (ps.at().k != Tok::END)
			ps.stmt();
		Compiler c(*p, ds);
		c.run(ps.renames, ps.display);
	} catch (...) {
		delete p;
		throw;
	}
	return p;
}

void resolve(Program &p, Node *n, int ndim)
{
	DatasetFn none;
	Compiler c(p, none);
	c.resolve(n, ndim);
}

}
