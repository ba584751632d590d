#!/usr/bin/env bash
# Run by the Maven build (process-classes): builds the stand-in for the native library
# udbopensdkjni (stubs/native) as a host JNI library in <target>/native.
set -euo pipefail
out=$1 jdk=$2
root=$(cd "$(dirname "$0")/.." && pwd)
src=("$root"/stubs/native/*.c)
[ -f "${src[0]}" ] || exit 0
mkdir -p "$out/native"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "${src[@]}" -o "$out/native/libudbopensdkjni.so"
