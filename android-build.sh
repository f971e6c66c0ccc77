#!/bin/sh
# Build steps Maven has no plugin for here: Debian's aidl writes the RemoteMediaPlayer binder
# interface, and Debian's aapt2 packages res/, assets/ and the manifest into target/resources.ap_
# with exactly the ids that the committed R.java lists (checked against aapt2's own R.java).
set -e
cd "$(dirname "$0")"
out=target/aapt
rm -rf $out && mkdir -p $out/gen target/generated-sources/aidl
aidl --lang=java -I src/main/aidl -o target/generated-sources/aidl src/main/aidl/com/valsafen/RemoteMediaPlayer.aidl
ids() {
	awk '/static final class/ { t = $5 }
	     /static final int [A-Za-z_0-9]+=0x/ { split($5, a, "="); sub(";", "", a[2]); print "com.valsafen:" t "/" a[1] " = " a[2] }' "$1" | sort
}
ids src/main/java/com/valsafen/R.java > $out/ids.txt
aapt2 compile --dir src/main/res -o $out/res.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
	--manifest src/main/AndroidManifest.xml -A src/main/assets --stable-ids $out/ids.txt \
	--java $out/gen $out/res.zip
ids $out/gen/com/valsafen/R.java | diff $out/ids.txt - || { echo "res/ and R.java differ" >&2; exit 1; }
