/*
 * Stand-in for the native library com_norbelix_tools_MainActivity, whose data (the signing
 * hashes of the known variants) is not in this project. verifyVariant accepts a package when
 * its signature hash is one of the comma-separated hashes in the environment variable
 * VARIANT_HASHES.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jboolean JNICALL Java_com_norbelix_tools_MainActivity_verifyVariant(JNIEnv *env,
    jclass cls, jobject packageInfo, jstring signatureHash, jstring versionName,
    jstring packageName)
{
  const char *list = getenv("VARIANT_HASHES");
  if (list == NULL || signatureHash == NULL)
    return JNI_FALSE;
  const char *hash = (*env)->GetStringUTFChars(env, signatureHash, NULL);
  size_t length = strlen(hash);
  jboolean found = JNI_FALSE;
  const char *item = list;
  while (!found && *item)
  {
    size_t itemLength = strcspn(item, ",");
    found = itemLength == length && strncmp(item, hash, length) == 0;
    item += itemLength;
    if (*item == ',')
      item++;
  }
  (*env)->ReleaseStringUTFChars(env, signatureHash, hash);
  return found;
}
