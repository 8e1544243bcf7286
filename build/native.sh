#!/bin/bash
# Builds the app's native libraries (src/main/c) for this machine into target/native (loaded through -Djava.library.path).
set -e
J=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p target/native
for lib in uploadernative converter; do
  gcc -shared -fPIC -O2 -Wall -I"$J/include" -I"$J/include/linux" -o target/native/lib$lib.so src/main/c/$lib.c -lpthread
done
