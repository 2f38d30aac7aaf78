#!/bin/bash
# Starts the P3 comm server stand-in (stubs/p3server/CommServer.java) on https://127.0.0.1:PORT in the background.
# Makes its self-signed certificate (SAN ip:127.0.0.1, dns:localhost) and the trust store the program is started
# with (-Djavax.net.ssl.trustStore=$DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit).
# Usage: stubs/p3server/start.sh [store folder, default target/p3server] [port, default 8443]
set -e
cd "$(dirname "$0")/../.."
DIR=$(realpath -m "${1:-target/p3server}")
PORT=${2:-8443}
mkdir -p "$DIR/classes"
if [ ! -f "$DIR/keystore.p12" ]; then
	keytool -genkeypair -alias p3server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1" \
		-ext "SAN=ip:127.0.0.1,dns:localhost" -storetype PKCS12 -keystore "$DIR/keystore.p12" -storepass changeit -keypass changeit
	keytool -exportcert -rfc -alias p3server -keystore "$DIR/keystore.p12" -storepass changeit -file "$DIR/p3server.cer"
	keytool -importcert -noprompt -alias p3server -file "$DIR/p3server.cer" -storetype PKCS12 \
		-keystore "$DIR/truststore.p12" -storepass changeit
fi
javac -d "$DIR/classes" stubs/p3server/*.java
nohup java -cp "$DIR/classes" p3server.CommServer "$PORT" "$DIR" "$DIR/keystore.p12" changeit > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"
for i in $(seq 1 50); do
	grep -q "comm server stand-in" "$DIR/server.log" 2>/dev/null && break
	sleep 0.2
done
cat "$DIR/server.log"
