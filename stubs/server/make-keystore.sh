#!/bin/sh
# Makes the TLS key of the backend stand-in (stubs/server) with keytool: <dir>/backend.jks holds
# the server's key pair, <dir>/backend-trust.jks its certificate for the app's JVM
# (-Djavax.net.ssl.trustStore). Usage: make-keystore.sh <target dir>. Does nothing when both
# files exist for the same SAN list (kept in <dir>/backend.san). The SAN list names every host in
# stubs/server/hosts.
set -e
DIR="${1:?usage: make-keystore.sh <target dir>}"
mkdir -p "$DIR"
SAN="dns:app.example,dns:api.example,dns:backend.example,dns:service.example,dns:social.example"
SAN="$SAN,dns:marketplace.example,dns:images.example,dns:media.example,dns:share.example"
SAN="$SAN,dns:merchant.example,dns:onta-app.com,dns:api.travelguide.example,dns:graph.facebook.com"
SAN="$SAN,dns:localhost,ip:127.0.0.1"
if [ -f "$DIR/backend.jks" ] && [ -f "$DIR/backend-trust.jks" ] && [ "$(cat "$DIR/backend.san" 2>/dev/null)" = "$SAN" ]; then
  exit 0
fi
rm -f "$DIR/backend.jks" "$DIR/backend-trust.jks" "$DIR/backend.cer"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
  -ext "SAN=$SAN" -keystore "$DIR/backend.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$DIR/backend.jks" -storepass changeit -file "$DIR/backend.cer"
# JKS, not the default PKCS12: a JKS trust store is read without -Djavax.net.ssl.trustStorePassword.
keytool -importcert -noprompt -alias backend -file "$DIR/backend.cer" -keystore "$DIR/backend-trust.jks" \
  -storepass changeit -storetype JKS
rm -f "$DIR/backend.cer"
echo "$SAN" > "$DIR/backend.san"
