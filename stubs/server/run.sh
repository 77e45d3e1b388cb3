#!/bin/bash
# Setup for the stand-in API server (Server.java, a stand-in for the app's backend and Google's web
# services): points the app's host names at this machine in /etc/hosts, makes the TLS key material in
# keys/ if missing, starts the server on ports 80 and 443 (needs root), runs the given command, stops the
# server and exits with the command's status.
# Usage: stubs/server/run.sh <command> [args...]
# For Java clients: -Djavax.net.ssl.trustStore=stubs/server/keys/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# For curl: --cacert stubs/server/keys/server.pem
[ $# -gt 0 ] || { echo "usage: $0 <command> [args...]" >&2; exit 2; }
dir=$(cd "$(dirname "$0")" && pwd)
keys=$dir/keys
hosts="api.placeguide.example test.maps.example test.example test-api.example test-api.placesapp.example
api.example staging.placefinder.example api.app.example places.example test.placemap.example
test.places.example test.mapapp.example test.placesapp.example test.api.example maps.googleapis.com"

# (a) one 127.0.0.1 line for the names not yet mapped there (appended in place)
missing=
for h in $hosts; do
	awk -v h="$h" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == h) f = 1 } END { exit !f }' /etc/hosts \
		|| missing="$missing $h"
done
[ -z "$missing" ] || echo "127.0.0.1$missing" >> /etc/hosts || exit 1

kt() { local out; out=$(keytool "$@" 2>&1) || { echo "$out" >&2; return 1; }; }

# (b) key pair with every name as SAN, its PEM certificate, and a trust store = JDK cacerts + that certificate
if [ ! -f "$keys/server.p12" ] || [ ! -f "$keys/truststore.p12" ] || [ ! -f "$keys/server.pem" ]; then
	mkdir -p "$keys" && rm -f "$keys/server.p12" "$keys/truststore.p12" "$keys/server.pem"
	san=$(printf 'dns:%s,' $hosts)
	cacerts=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts
	kt -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=islamap stand-in server" \
		-ext "SAN=${san%,}" -storetype PKCS12 -keystore "$keys/server.p12" -storepass changeit -keypass changeit \
	&& kt -exportcert -rfc -alias server -keystore "$keys/server.p12" -storepass changeit -file "$keys/server.pem" \
	&& kt -importkeystore -noprompt -srckeystore "$cacerts" -srcstorepass changeit \
		-destkeystore "$keys/truststore.p12" -deststoretype PKCS12 -deststorepass changeit \
	&& kt -importcert -noprompt -alias islamap-stand-in -file "$keys/server.pem" \
		-keystore "$keys/truststore.p12" -storetype PKCS12 -storepass changeit \
	|| { rm -f "$keys/server.p12" "$keys/truststore.p12" "$keys/server.pem"; exit 1; }
fi

# (c) start, wait (at most 60 s) until both ports answer, run the command, stop
(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && { echo "port 80 is already in use" >&2; exit 1; }
java "$dir/Server.java" "$keys" &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for i in $(seq 120); do
	(exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
	kill -0 $pid 2>/dev/null || { echo "stand-in server failed to start" >&2; exit 1; }
	[ $i -lt 120 ] || { echo "stand-in server did not answer on ports 80 and 443" >&2; exit 1; }
	sleep 0.5
done
"$@"
