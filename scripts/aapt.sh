#!/usr/bin/env bash
# One aapt run makes R for the app's two packages and for each library package that has resources,
# and the resource file (target/resources.ap_) that Robolectric reads. Leftmost -S wins.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
res=(-S src/main/res)
[ -d stubs/chat/res ] && res+=(-S stubs/chat/res)
pkgs=com.bravevik.qxtgrb
for d in target/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs:$pkg" ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -F target/resources.ap_ -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$pkgs"
