#!/usr/bin/env bash
# Makes the backend stand-in's key (target/tls/server.p12) with every name of stubs/hosts as a SAN,
# and a trust store with its certificate (target/tls/trust.p12) for -Djavax.net.ssl.trustStore.
# Usage: tls.sh <project.basedir> <project.build.directory>
set -euo pipefail
BASE=$(cd "$1" && pwd); D="$2/tls"; P=changeit
[ -f "$D/server.p12" ] && [ -f "$D/trust.p12" ] && exit 0
mkdir -p "$D"
san=$(grep -v '^#' "$BASE/stubs/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.appservice.example \
  -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$D/server.p12" -storepass $P -keypass $P
keytool -exportcert -alias server -rfc -file "$D/server.crt" -keystore "$D/server.p12" -storepass $P
keytool -importcert -noprompt -alias server -file "$D/server.crt" -storetype PKCS12 -keystore "$D/trust.p12" -storepass $P
