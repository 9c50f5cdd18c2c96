// Stand-in for the unavailable native engine libWellaVan.so: the JNI natives of WellaVan.Model and
// WellaVan.Parser that the Java side calls.
#include "engine.h"
#include <jni.h>
#include <cmath>
#include <cstdlib>

using namespace eng;

namespace {

// the ModelClient that a Model asks for #datasets
struct Client {
	jobject ref;
};

jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig)
{
	jclass c = env->GetObjectClass(self);
	jfieldID f = env->GetFieldID(c, name, sig);
	env->DeleteLocalRef(c);
	return f;
}

Model *get(JNIEnv *env, jobject self)
{
	return (Model *)(intptr_t)env->GetLongField(self, field(env, self, "mptr64", "J"));
}

void setError(JNIEnv *env, jobject self, const char *msg)
{
	jstring s = msg ? env->NewStringUTF(msg) : nullptr;
	env->SetObjectField(self, field(env, self, "emsg", "Ljava/lang/String;"), s);
}

// one char per UTF-16 unit, so that positions are Java string offsets
std::string text(JNIEnv *env, jstring s)
{
	std::string out;
	if (!s)
		return out;
	jsize n = env->GetStringLength(s);
	const jchar *c = env->GetStringChars(s, nullptr);
	out.resize(n);
	for (jsize i = 0; i < n; i++)
		out[i] = c[i] < 128 ? (char)c[i] : (char)0x80;
	env->ReleaseStringChars(s, c);
	return out;
}

bool symOk(Model *m, int i)
{
	return m && m->prog && i >= 0 && i < (int)m->prog->syms.size();
}

const Sym *sym(JNIEnv *env, jobject self, int i)
{
	Model *m = get(env, self);
	return symOk(m, i) ? &m->prog->syms[i] : nullptr;
}

}

extern "C" {

JNIEXPORT jlong JNICALL Java_WellaVan_Model_createProxyModelClient(JNIEnv *env, jclass, jobject mc)
{
	if (!mc)
		return 0;
	Client *c = new Client{env->NewGlobalRef(mc)};
	return (jlong)(intptr_t)c;
}

// the About dialog's "code generator": models are interpreted, none is generated
JNIEXPORT jstring JNICALL Java_WellaVan_Model_get_1engine_1info(JNIEnv *env, jclass)
{
	return env->NewStringUTF("interpreter");
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_compile(JNIEnv *env, jobject self, jstring script, jboolean)
{
	setError(env, self, nullptr);
	Model *m = get(env, self);
	if (m && m->busy) {
		setError(env, self, "Model cannot be recompiled while it is running.");
		return false;
	}
	Client *cl = (Client *)(intptr_t)env->GetLongField(self, field(env, self, "pmc64", "J"));
	DatasetFn ds = [&](const std::string &name, std::vector<double> &x, std::vector<double> &y) {
		if (!cl)
			return false;
		jclass c = env->GetObjectClass(cl->ref);
		jmethodID mid = env->GetMethodID(c, "getDataset", "(Ljava/lang/String;Z)[[D");
		jstring jn = env->NewStringUTF(name.c_str());
		jobjectArray a = (jobjectArray)env->CallObjectMethod(cl->ref, mid, jn, (jboolean)false);
		if (env->ExceptionCheck()) {
			env->ExceptionClear();
			a = nullptr;
		}
		bool ok = a && env->GetArrayLength(a) >= 2;
		for (int r = 0; ok && r < 2; r++) {
			jdoubleArray row = (jdoubleArray)env->GetObjectArrayElement(a, r);
			std::vector<double> &out = r ? y : x;
			out.resize(row ? env->GetArrayLength(row) : 0);
			if (row)
				env->GetDoubleArrayRegion(row, 0, (jsize)out.size(), out.data());
		}
		return ok && x.size() == y.size();
	};
	try {
		Program *p = compile(text(env, script), ds);
		if (!m) {
			m = new Model();
			env->SetLongField(self, field(env, self, "mptr64", "J"), (jlong)(intptr_t)m);
		}
		m->reset(p);
		return true;
	} catch (Error &e) {
		setError(env, self, e.what());
		return false;
	}
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_getimethod(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m ? m->method : 0;
}

JNIEXPORT jstring JNICALL Java_WellaVan_Model_getimethodmname(JNIEnv *env, jclass, jint i)
{
	return i >= 0 && i < 5 ? env->NewStringUTF(methodNames[i]) : nullptr;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_findimethod(JNIEnv *env, jobject, jstring name)
{
	std::string k = upper(text(env, name));
	for (int i = 0; i < 5; i++)
		if (k == upper(methodNames[i]))
			return i;
	return -1;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_setimethod(JNIEnv *env, jobject self, jint i)
{
	Model *m = get(env, self);
	if (m && i >= 0 && i < 5)
		m->method = i;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_var_1imeth(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m && m->method >= 3;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_findsym(JNIEnv *env, jobject self, jstring name)
{
	Model *m = get(env, self);
	return m && m->prog ? m->prog->find(text(env, name)) : -1;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_findsyssym(JNIEnv *env, jobject self, jstring name)
{
	Model *m = get(env, self);
	std::string k = upper(text(env, name));
	for (int i = 0; m && m->prog && i < SI_BASE; i++)
		if (m->prog->syms[i].syskey == k)
			return i;
	return -1;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_countsym(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m && m->prog ? (jint)m->prog->syms.size() : 0;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_si_1base(JNIEnv *, jobject)
{
	return SI_BASE;
}

JNIEXPORT jstring JNICALL Java_WellaVan_Model_getname(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return env->NewStringUTF(s ? s->name.c_str() : "");
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isparam(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s && ((s->kind == RESERVED && i != SI_TIME) || s->kind == PARAM || s->litinit);
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isvar(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s && s->varying;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isresv(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s && s->kind == STATE;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isusersym(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s && s->user;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isdisplay(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s && s->display;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_isresult(JNIEnv *env, jobject self, jint i)
{
	Model *m = get(env, self);
	return symOk(m, i) && m->result[i];
}

JNIEXPORT void JNICALL Java_WellaVan_Model_setresult(JNIEnv *env, jobject self, jint i)
{
	Model *m = get(env, self);
	if (symOk(m, i))
		m->result[i] = 1;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_set_1result(JNIEnv *env, jobject self, jint i)
{
	Java_WellaVan_Model_setresult(env, self, i);
}

JNIEXPORT void JNICALL Java_WellaVan_Model_clear_1results(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	if (m && m->prog) {
		m->result.assign(m->result.size(), 0);
		m->result[SI_TIME] = 1;
	}
}

JNIEXPORT jdouble JNICALL Java_WellaVan_Model_getprogress(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m ? m->progress.load() : 0;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_halt(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	if (m)
		m->halted = true;
}

JNIEXPORT jdouble JNICALL Java_WellaVan_Model_getparam(JNIEnv *env, jobject self, jint i)
{
	Model *m = get(env, self);
	return m && m->prog ? m->getparam(i) : NAN;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_setparam(JNIEnv *env, jobject self, jint i, jdouble x)
{
	Model *m = get(env, self);
	if (m && m->prog)
		m->setparam(i, x);
}

// "idx$value!idx$value!..."
JNIEXPORT void JNICALL Java_WellaVan_Model_commitparams(JNIEnv *env, jobject self, jstring s)
{
	Model *m = get(env, self);
	std::string t = text(env, s);
	const char *c = t.c_str();
	while (m && m->prog && *c) {
		char *e;
		long i = strtol(c, &e, 10);
		if (*e != '$')
			break;
		double x = strtod(e + 1, &e);
		m->setparam((int)i, x);
		c = *e == '!' ? e + 1 : e;
		if (*e != '!')
			break;
	}
}

JNIEXPORT void JNICALL Java_WellaVan_Model_set_1fast(JNIEnv *env, jobject self, jboolean b)
{
	Model *m = get(env, self);
	if (m)
		m->fast = b;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_set_1xstop(JNIEnv *env, jobject self, jboolean b)
{
	Model *m = get(env, self);
	if (m)
		m->xstop = b;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_run(JNIEnv *env, jobject self, jintArray reqvars, jboolean)
{
	setError(env, self, nullptr);
	Model *m = get(env, self);
	if (!m || !m->prog) {
		setError(env, self, "No model has been compiled.");
		return -1;
	}
	std::vector<int> req(reqvars ? env->GetArrayLength(reqvars) : 0);
	if (!req.empty())
		env->GetIntArrayRegion(reqvars, 0, (jsize)req.size(), req.data());
	{
		std::lock_guard<std::mutex> g(m->mu);
		if (m->busy || m->dead) {
			setError(env, self, "The model is already running.");
			return -1;
		}
		m->busy = true;
	}
	std::string err;
	int rows = m->run(req, err);
	bool dead;
	{
		std::lock_guard<std::mutex> g(m->mu);
		m->busy = false;
		dead = m->dead;
	}
	if (dead) { // freed during the run
		delete m;
		return -1;
	}
	if (!err.empty())
		setError(env, self, err.c_str());
	if (rows < 0) // a run that cannot start throws, and Run.do_run shows the message
		env->ThrowNew(env->FindClass("java/lang/Exception"), err.c_str());
	return rows;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_getdata__I_3D(JNIEnv *env, jobject self, jint v, jdoubleArray d)
{
	Model *m = get(env, self);
	if (!symOk(m, v) || !d || m->busy || m->prog->syms[v].nel != 1 || !m->prog->syms[v].size.empty())
		return false;
	for (size_t r = 0; r < m->recsym.size(); r++)
		if (m->recsym[r] == v) {
			jsize n = std::min((jsize)m->rows, env->GetArrayLength(d));
			std::vector<double> col(n);
			for (jsize i = 0; i < n; i++)
				col[i] = m->data[(size_t)i * m->reccols + m->recoff[r]];
			env->SetDoubleArrayRegion(d, 0, n, col.data());
			return true;
		}
	return false;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_getdata__I_3I_3D(JNIEnv *env, jobject self, jint v, jintArray dims, jdoubleArray d)
{
	Model *m = get(env, self);
	if (!symOk(m, v) || !d || !dims || m->busy)
		return false;
	const Sym &s = m->prog->syms[v];
	std::vector<int> ix(env->GetArrayLength(dims));
	if (ix.size() != s.size.size())
		return false;
	env->GetIntArrayRegion(dims, 0, (jsize)ix.size(), ix.data());
	int off = 0;
	for (size_t k = 0; k < ix.size(); k++) {
		if (ix[k] < 0 || ix[k] >= s.size[k])
			return false;
		off = off * s.size[k] + ix[k];
	}
	for (size_t r = 0; r < m->recsym.size(); r++)
		if (m->recsym[r] == v) {
			jsize n = std::min((jsize)m->rows, env->GetArrayLength(d));
			std::vector<double> col(n);
			for (jsize i = 0; i < n; i++)
				col[i] = m->data[(size_t)i * m->reccols + m->recoff[r] + off];
			env->SetDoubleArrayRegion(d, 0, n, col.data());
			return true;
		}
	return false;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_getndim(JNIEnv *env, jobject self, jint i)
{
	const Sym *s = sym(env, self, i);
	return s ? (jint)s->size.size() : 0;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_getdimsize(JNIEnv *env, jobject self, jint i, jint d)
{
	const Sym *s = sym(env, self, i);
	return s && d >= 0 && d < (int)s->size.size() ? s->size[d] : 0;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_getdimbase(JNIEnv *env, jobject self, jint i, jint d)
{
	const Sym *s = sym(env, self, i);
	return s && d >= 0 && d < (int)s->base.size() ? s->base[d] : 0;
}

JNIEXPORT jboolean JNICALL Java_WellaVan_Model_calcflow(JNIEnv *env, jobject self, jint xs, jint ys, jdoubleArray a0, jdoubleArray a1)
{
	Model *m = get(env, self);
	if (!m || !m->prog || !a0 || !a1 || env->GetArrayLength(a0) != env->GetArrayLength(a1))
		return false;
	jsize n = env->GetArrayLength(a0);
	std::vector<double> x(n), y(n);
	env->GetDoubleArrayRegion(a0, 0, n, x.data());
	env->GetDoubleArrayRegion(a1, 0, n, y.data());
	if (!m->calcflow(xs, ys, x.data(), y.data(), n))
		return false;
	env->SetDoubleArrayRegion(a0, 0, n, x.data());
	env->SetDoubleArrayRegion(a1, 0, n, y.data());
	return true;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_getnsteps(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m ? m->nsteps : 0;
}

JNIEXPORT jint JNICALL Java_WellaVan_Model_get_1eflags(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	return m ? m->eflags : 0;
}

JNIEXPORT jdouble JNICALL Java_WellaVan_Model_evaluate(JNIEnv *env, jobject self, jstring s)
{
	setError(env, self, nullptr);
	Model *m = get(env, self);
	if (!m || !m->prog) {
		setError(env, self, "No model has been compiled.");
		return NAN;
	}
	std::string err;
	double x = m->evaluate(text(env, s), err);
	if (!err.empty())
		setError(env, self, err.c_str());
	return x;
}

JNIEXPORT void JNICALL Java_WellaVan_Model_free(JNIEnv *env, jobject self)
{
	Model *m = get(env, self);
	if (m) {
		bool running;
		{
			std::lock_guard<std::mutex> g(m->mu);
			running = m->busy;
			m->dead = true;
			m->halted = true;
		}
		if (!running)
			delete m;
	}
	env->SetLongField(self, field(env, self, "mptr64", "J"), 0);
	jfieldID pf = field(env, self, "pmc64", "J");
	Client *c = (Client *)(intptr_t)env->GetLongField(self, pf);
	if (c) {
		env->DeleteGlobalRef(c->ref);
		delete c;
		env->SetLongField(self, pf, 0);
	}
}

// identifier references of an expression; a syntax error throws ParseException with its token
JNIEXPORT jobjectArray JNICALL Java_WellaVan_Parser_parse(JNIEnv *env, jclass, jstring s)
{
	jclass tc = env->FindClass("WellaVan/Token");
	jmethodID tctor = env->GetMethodID(tc, "<init>", "(Ljava/lang/String;II)V");
	std::string t = text(env, s);
	Program p;
	std::vector<Tok> names;
	try {
		parseExpr(p, t, &names);
	} catch (Error &e) {
		int pos = e.pos >= 0 ? e.pos : (int)t.size(), len = e.pos >= 0 ? e.len : 0;
		jclass ec = env->FindClass("WellaVan/ParseException");
		jmethodID ector = env->GetMethodID(ec, "<init>", "(Ljava/lang/String;LWellaVan/Token;)V");
		std::string msg = e.what();
		msg = msg.substr(msg.find(": ") + 2);
		jobject tok = env->NewObject(tc, tctor, s, (jint)pos, (jint)len);
		env->Throw((jthrowable)env->NewObject(ec, ector, env->NewStringUTF(msg.c_str()), tok));
		return nullptr;
	}
	jobjectArray a = env->NewObjectArray((jsize)names.size(), tc, nullptr);
	for (size_t i = 0; i < names.size(); i++)
		env->SetObjectArrayElement(a, (jsize)i, env->NewObject(tc, tctor, s, (jint)names[i].pos, (jint)names[i].len));
	return a;
}

}
