// Stand-in for the unavailable native engine libWellaVan.so: the model language, its symbol table
// and the integrators behind the JNI class WellaVan.Model, shared by the files of stubs/engine.
#pragma once
#include <atomic>
#include <deque>
#include <functional>
#include <mutex>
#include <random>
#include <stdexcept>
#include <string>
#include <vector>

namespace eng {

// compile errors carry their text to emsg
struct Error : std::runtime_error {
	int pos, len; // the offending token, pos -1 if unknown
	Error(const std::string &msg, int pos = -1, int len = 0) : std::runtime_error(msg), pos(pos), len(len) {}
};

struct Tok {
	enum K { END, NUM, ID, DS, OP } k;
	std::string s; // text (upper case key for ID/DS is made on demand)
	double num;
	int pos, len, line;
};

std::vector<Tok> lex(const std::string &src);
std::string upper(std::string s);

struct Node {
	enum K { NUM, VAR, IDX, NEG, NOT, BIN, IF, CALL, TAB, CONV } k;
	double num = 0;
	int op = 0;        // BIN: '+','-','*','/','^','&','|','=','#'(<>),'<','>','l'(<=),'g'(>=); CALL: function id
	std::string name;  // VAR: referenced name; TAB: dataset name
	int sym = -1;      // VAR: resolved symbol; IDX: dimension 0..2; TAB: table; CONV: conveyor
	int line = 0;
	std::vector<Node *> a; // operands, call arguments or subscripts
};

struct Table {
	std::string name; // dataset name, empty for a graph table
	std::vector<double> x, y;
};

struct Stmt {
	enum K { ASSIGN, DERIV, NEXT, INIT, LIMIT } k;
	std::string name;
	int sym = -1, rel = 0, line = 0;
	std::vector<std::pair<Node *, Node *>> rng; // subscript ranges (second null for a single index)
	std::vector<int> lo, hi;                     // ranges as numbers
	Node *rhs = nullptr;
};

enum Kind { RESERVED, PARAM, CONST, AUX, STATE };

struct Sym {
	std::string name, key; // spelling of the defining occurrence, upper-case key
	std::string syskey;    // canonical name of a reserved symbol
	Kind kind = AUX;
	bool user = false, display = true, diff = false, litinit = false, varying = false;
	int slot = 0, nel = 1;
	std::vector<int> base, size;
	double lit = 0; // literal value of a parameter or of a state's INIT
	std::vector<int> defs, inits, limits; // statement indexes
};

enum { SI_TIME, SI_STARTTIME, SI_STOPTIME, SI_DT, SI_DTMIN, SI_DTMAX, SI_DTOUT, SI_TOLERANCE, SI_ROOTTOL, SI_BASE };

// a compiled model
struct Program {
	std::vector<Sym> syms;
	std::vector<Stmt> stmts;
	std::deque<Node> arena;
	std::vector<Table> tabs;
	int nconv = 0, nslots = 0, method = -1, methodline = 0;
	std::vector<int> consts, order, aux; // evaluation orders (symbols): constants, start phase, auxiliaries
	std::vector<int> states, yslot;      // state symbols, slot of each integrated element
	std::vector<int> ypos;               // slot -> position in y, or -1
	bool hasdiff = false;
	int find(const std::string &name) const; // current name, any case; -1 if none
	Node *node(Node::K k, int line) { arena.push_back(Node()); arena.back().k = k; arena.back().line = line; return &arena.back(); }
};

// called at compile time for #name references: fills x and y, false if there is no such 1-D dataset
typedef std::function<bool(const std::string &, std::vector<double> &, std::vector<double> &)> DatasetFn;

Program *compile(const std::string &text, const DatasetFn &ds);
// parses one expression; names collects the identifier tokens (not functions, keywords or reserved names)
Node *parseExpr(Program &p, const std::string &text, std::vector<Tok> *names);
// the built-in functions: name, fewest and most arguments; random ones have ids >= FN_RANDOM
struct Func { const char *name; int min, max; };
extern const Func funcs[];
enum { FN_STEP = 20, FN_PULSE, FN_RANDOM, FN_NORMAL };
void resolve(Program &p, Node *n, int ndim); // binds names to symbols, throws Error

extern const char *methodNames[5];

// a Java Model's native side: the compiled program, the parameter values, the last results
struct Model {
	Program *prog = nullptr;
	std::vector<double> par;   // per symbol: parameter value, or literal INIT value of a state
	std::vector<double> lastv; // all slots at the end of the last run, else at STARTTIME
	std::vector<char> result;  // result flags per symbol
	int method = 2;
	bool fast = false, xstop = false;
	std::atomic<double> progress{0};
	std::atomic<bool> halted{false}, busy{false}, dead{false};
	std::mutex mu;
	// recorded series of the last run
	std::vector<int> recsym, recoff; // recorded symbols and their column offsets
	int reccols = 0, rows = 0, nsteps = 0, eflags = 0;
	std::vector<double> data; // rows * reccols
	std::mt19937 rng{12345};

	~Model() { delete prog; }
	void reset(Program *p);
	int run(const std::vector<int> &req, std::string &err);
	void startValues(std::vector<double> &v); // parameters, constants, INITs at STARTTIME
	double getparam(int i);
	void setparam(int i, double x);
	bool calcflow(int xs, int ys, double *a0, double *a1, int n);
	double evaluate(const std::string &s, std::string &err);
};

}
