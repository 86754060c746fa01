/* JNI part of tuba.tools.shell.Exec: runs a shell on a pseudo-terminal. */
#include <jni.h>
#include <errno.h>
#include <pty.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static char **toArray(JNIEnv *env, jobjectArray array) {
    int n = array ? (*env)->GetArrayLength(env, array) : 0;
    char **out = calloc(n + 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, array, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        out[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return out;
}

JNIEXPORT jobject JNICALL Java_tuba_tools_shell_Exec_createSubprocess(JNIEnv *env, jclass clazz,
        jstring shell, jobjectArray args, jobjectArray vars, jintArray pidOut) {
    const char *path = (*env)->GetStringUTFChars(env, shell, NULL);
    char *cmd = strdup(path);
    (*env)->ReleaseStringUTFChars(env, shell, path);
    if (access(cmd, X_OK) != 0) {
        free(cmd);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), strerror(errno));
        return NULL;
    }
    char **argv = toArray(env, args);
    char **envp = toArray(env, vars);
    int master;
    pid_t pid = forkpty(&master, NULL, NULL, NULL);
    if (pid == 0) {
        setsid();
        execve(cmd, argv, envp);
        _exit(127);
    }
    free(cmd);
    for (char **p = argv; *p; p++) free(*p);
    for (char **p = envp; *p; p++) free(*p);
    free(argv);
    free(envp);
    if (pid < 0) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), strerror(errno));
        return NULL;
    }
    if (pidOut) {
        jint value = pid;
        (*env)->SetIntArrayRegion(env, pidOut, 0, 1, &value);
    }
    jclass fdClass = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject fd = (*env)->NewObject(env, fdClass, (*env)->GetMethodID(env, fdClass, "<init>", "()V"));
    (*env)->SetIntField(env, fd, (*env)->GetFieldID(env, fdClass, "fd", "I"), master);
    return fd;
}

JNIEXPORT void JNICALL Java_tuba_tools_shell_Exec_hangupProcessGroup(JNIEnv *env, jclass clazz,
        jint pid) {
    kill(-pid, SIGHUP);
}
