#!/usr/bin/env bash
# Run by Maven (generate-sources): builds the play library stand-in (stubs/native) for this machine into
# target/native, which surefire puts on java.library.path.
set -euo pipefail
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -pthread -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/native/libvsplaysdk.so stubs/native/vsplaysdk.c
