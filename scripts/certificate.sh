#!/usr/bin/env bash
# Makes the TLS key and certificate of the stand-in server (stubs/server) for the host names in stubs/hosts, once per
# build directory, with the JDK's keytool. The same keystore is the test JVM's trust store, so only this build trusts it.
# Usage: certificate.sh <target dir>
set -euo pipefail
store=$1/stand-in.jks
[ -f "$store" ] && exit 0
names=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$names" -keystore "$store" -storepass stand-in -keypass stand-in -storetype JKS >/dev/null 2>&1
