/*
 * Stand-in for the game engine's settings bridge in libmain.so; the engine itself is not rebuilt
 * here. It keeps a key-to-value table: queueChanges applies each line of the payload that
 * EngineSettings.change writes ("type|key|value"), and readValue returns the held value or the
 * fallback.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

struct setting {
    char *key;
    float value;
    struct setting *next;
};

static struct setting *settings;

static struct setting *find(const char *key) {
    for (struct setting *it = settings; it; it = it->next) {
        if (strcmp(it->key, key) == 0) return it;
    }
    return NULL;
}

static void apply(char *line) {
    char *key = strchr(line, '|');
    if (!key) return;
    char *value = strchr(++key, '|');
    if (!value) return;
    *value++ = '\0';
    struct setting *it = find(key);
    if (!it) {
        it = calloc(1, sizeof *it);
        it->key = strdup(key);
        it->next = settings;
        settings = it;
    }
    it->value = strtof(value, NULL);
}

JNIEXPORT void JNICALL Java_dev_net64_paperboat_EngineSettings_queueChanges(
    JNIEnv *env, jobject self, jstring payload) {
    const char *text = (*env)->GetStringUTFChars(env, payload, NULL);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, payload, text);
    char *rest = copy;
    for (char *line; (line = strsep(&rest, "\n"));) apply(line);
    free(copy);
}

JNIEXPORT jfloat JNICALL Java_dev_net64_paperboat_EngineSettings_readValue(
    JNIEnv *env, jobject self, jstring key, jfloat fallback, jboolean floating) {
    const char *name = (*env)->GetStringUTFChars(env, key, NULL);
    struct setting *it = find(name);
    (*env)->ReleaseStringUTFChars(env, key, name);
    return it ? it->value : fallback;
}
