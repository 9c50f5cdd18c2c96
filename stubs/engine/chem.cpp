// Stand-in for the unavailable native engine libWellaVan.so: the chemical reactions factory behind
// WellaVan.ChemicalReactionsFactoryProxy. It keeps the reactions and writes their equations.
#include <jni.h>
#include <algorithm>
#include <cctype>
#include <cmath>
#include <map>
#include <string>
#include <vector>

namespace {

typedef std::vector<std::pair<double, std::string>> Side; // (coefficient, substance)

struct Reaction {
	Side lhs, rhs;
	double kf, kr;
};

struct Factory {
	std::map<int, Reaction> rx;
	std::vector<std::string> seen; // substances in order of first appearance
	std::map<std::string, double> init;
};

std::string num(double x)
{
	char b[32];
	snprintf(b, sizeof b, "%.15g", x);
	return b;
}

// "[coef[*]]Name + ..." with the white space removed; false on a syntax error
bool parseSide(std::string s, Side &out)
{
	s.erase(std::remove_if(s.begin(), s.end(), [](char c) { return isspace((unsigned char)c); }), s.end());
	size_t i = 0;
	while (true) {
		size_t b = i;
		while (i < s.size() && (isdigit((unsigned char)s[i]) || s[i] == '.'))
			i++;
		double c = i > b ? atof(s.substr(b, i - b).c_str()) : 1;
		if (i > b && i < s.size() && s[i] == '*')
			i++;
		b = i;
		if (i >= s.size() || !(isalpha((unsigned char)s[i]) || s[i] == '_'))
			return false;
		while (i < s.size() && (isalnum((unsigned char)s[i]) || s[i] == '_'))
			i++;
		if (!(c > 0))
			return false;
		out.push_back({c, s.substr(b, i - b)});
		if (i == s.size())
			return true;
		if (s[i++] != '+')
			return false;
	}
}

std::string sideText(const Side &s)
{
	std::string t;
	for (auto &e : s)
		t += (t.empty() ? "" : "+") + (e.first == 1 ? "" : num(e.first) + "*") + e.second;
	return t;
}

double coef(const Side &s, const std::string &name)
{
	double c = 0;
	for (auto &e : s)
		if (e.second == name)
			c += e.first;
	return c;
}

std::string name(int n, const Reaction &r)
{
	return std::to_string(n) + ": " + sideText(r.lhs) + (r.kr != 0 ? " <-> " : " -> ") + sideText(r.rhs);
}

std::string initText(Factory &f, const std::string &s)
{
	return "INIT " + s + " = " + num(f.init.count(s) ? f.init[s] : 0);
}

// the lowest-numbered reaction that mentions the substance, -1 if none
int owner(Factory &f, const std::string &s)
{
	for (auto &r : f.rx)
		if (coef(r.second.lhs, s) > 0 || coef(r.second.rhs, s) > 0)
			return r.first;
	return -1;
}

std::vector<std::string> substances(Factory &f)
{
	std::vector<std::string> out;
	for (auto &s : f.seen)
		if (owner(f, s) >= 0)
			out.push_back(s);
	return out;
}

std::string rate(int n, const Reaction &r)
{
	auto prod = [](const Side &s) {
		std::string t;
		for (auto &e : s)
			t += "*" + e.second + (e.first == 1 ? "" : "^" + num(e.first));
		return t;
	};
	std::string t = "RXN" + std::to_string(n) + " = K" + std::to_string(n) + "f" + prod(r.lhs);
	if (r.kr != 0)
		t += " - K" + std::to_string(n) + "r" + prod(r.rhs);
	return t;
}

std::string diffEqn(Factory &f, const std::string &s)
{
	std::string t;
	for (auto &r : f.rx) {
		double c = coef(r.second.rhs, s) - coef(r.second.lhs, s);
		if (c == 0)
			continue;
		t += c < 0 ? (t.empty() ? "-" : " - ") : (t.empty() ? "" : " + ");
		t += (fabs(c) == 1 ? "" : num(fabs(c)) + "*") + "RXN" + std::to_string(r.first);
	}
	return "d/dt(" + s + ") = " + (t.empty() ? "0" : t);
}

std::string str(JNIEnv *env, jstring s)
{
	if (!s)
		return "";
	const char *c = env->GetStringUTFChars(s, nullptr);
	std::string out(c);
	env->ReleaseStringUTFChars(s, c);
	return out;
}

jfieldID handle(JNIEnv *env, jobject self)
{
	jclass c = env->GetObjectClass(self);
	jfieldID f = env->GetFieldID(c, "pChemicalReactionsFactoryProxy", "J");
	env->DeleteLocalRef(c);
	return f;
}

Factory &get(JNIEnv *env, jobject self)
{
	static Factory none; // before newClass has stored the handle
	Factory *f = (Factory *)(intptr_t)env->GetLongField(self, handle(env, self));
	return f ? *f : none;
}

jobjectArray strings(JNIEnv *env, const std::vector<std::string> &v)
{
	jobjectArray a = env->NewObjectArray((jsize)v.size(), env->FindClass("java/lang/String"), nullptr);
	for (size_t i = 0; i < v.size(); i++)
		env->SetObjectArrayElement(a, (jsize)i, env->NewStringUTF(v[i].c_str()));
	return a;
}

const Reaction *find(Factory &f, int n)
{
	auto it = f.rx.find(n);
	return it == f.rx.end() ? nullptr : &it->second;
}

}

extern "C" {

JNIEXPORT jlong JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_newClass(JNIEnv *, jobject)
{
	return (jlong)(intptr_t) new Factory();
}

JNIEXPORT void JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_free(JNIEnv *env, jobject self)
{
	jfieldID h = handle(env, self);
	delete (Factory *)(intptr_t)env->GetLongField(self, h);
	env->SetLongField(self, h, 0);
}

JNIEXPORT jint JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_create_1Reaction(JNIEnv *env, jobject self, jint n,
		jstring lhs, jstring rhs, jdouble kf, jdouble kr)
{
	Factory &f = get(env, self);
	Reaction r{{}, {}, kf, kr};
	if (!parseSide(str(env, lhs), r.lhs) || !parseSide(str(env, rhs), r.rhs))
		return -1;
	if (n < 0)
		n = f.rx.empty() ? 1 : f.rx.rbegin()->first + 1;
	f.rx[n] = r;
	for (const Side *s : {&r.lhs, &r.rhs})
		for (auto &e : *s)
			if (std::find(f.seen.begin(), f.seen.end(), e.second) == f.seen.end())
				f.seen.push_back(e.second);
	return n;
}

JNIEXPORT void JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_remove_1Reaction(JNIEnv *env, jobject self, jint n)
{
	get(env, self).rx.erase(n);
}

JNIEXPORT jobjectArray JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1SubstanceNames(JNIEnv *env, jobject self)
{
	return strings(env, substances(get(env, self)));
}

JNIEXPORT jstring JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1InitConcentration(JNIEnv *env, jobject self, jstring s)
{
	return env->NewStringUTF(initText(get(env, self), str(env, s)).c_str());
}

JNIEXPORT void JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_set_1InitConcentration(JNIEnv *env, jobject self, jstring s,
		jdouble x)
{
	get(env, self).init[str(env, s)] = x;
}

JNIEXPORT jobjectArray JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1ReactionNames(JNIEnv *env, jobject self)
{
	std::vector<std::string> v;
	for (auto &r : get(env, self).rx)
		v.push_back(name(r.first, r.second));
	return strings(env, v);
}

JNIEXPORT jstring JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1ReactionName(JNIEnv *env, jobject self, jint n)
{
	const Reaction *r = find(get(env, self), n);
	return env->NewStringUTF(r ? name(n, *r).c_str() : "");
}

// title, rate, constants, then INIT and d/dt of the substances this reaction owns
JNIEXPORT jstring JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1ReactionText(JNIEnv *env, jobject self, jint n)
{
	Factory &f = get(env, self);
	const Reaction *r = find(f, n);
	if (!r)
		return env->NewStringUTF("");
	std::string k = "K" + std::to_string(n);
	std::string t = name(n, *r) + "\n" + rate(n, *r) + "\n" + k + "f = " + num(r->kf) + "\n";
	if (r->kr != 0)
		t += k + "r = " + num(r->kr) + "\n";
	for (auto &s : substances(f))
		if (owner(f, s) == n)
			t += initText(f, s) + "\n";
	for (auto &s : substances(f))
		if (owner(f, s) == n)
			t += diffEqn(f, s) + "\n";
	return env->NewStringUTF(t.c_str());
}

JNIEXPORT jstring JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1LHS(JNIEnv *env, jobject self, jint n)
{
	const Reaction *r = find(get(env, self), n);
	return env->NewStringUTF(r ? sideText(r->lhs).c_str() : "");
}

JNIEXPORT jstring JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1RHS(JNIEnv *env, jobject self, jint n)
{
	const Reaction *r = find(get(env, self), n);
	return env->NewStringUTF(r ? sideText(r->rhs).c_str() : "");
}

JNIEXPORT jdouble JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1Kf(JNIEnv *env, jobject self, jint n)
{
	const Reaction *r = find(get(env, self), n);
	return r ? r->kf : NAN;
}

JNIEXPORT jdouble JNICALL Java_WellaVan_ChemicalReactionsFactoryProxy_get_1Kr(JNIEnv *env, jobject self, jint n)
{
	const Reaction *r = find(get(env, self), n);
	return r ? r->kr : NAN;
}

}
