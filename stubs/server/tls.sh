#!/bin/sh
# Makes the web-service replacement's TLS key (for its https port 443) and the trust store that the
# test JVM is given (-Djavax.net.ssl.trustStore, surefire's argLine): a self-signed certificate for every
# host of stubs/hosts, made once per build directory by the JDK's keytool. Run by Maven (antrun).
# Usage: tls.sh <hosts file> <output directory>
set -e
hosts=$1
out=$2
[ -f "$out/server.p12" ] && [ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
san=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$hosts")
keytool -genkeypair -alias webservice -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=web-service replacement" -ext "SAN=$san,ip:127.0.0.1" \
	-keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias webservice -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
keytool -importcert -noprompt -alias webservice -file "$out/server.cer" \
	-keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit
