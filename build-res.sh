#!/bin/bash
# Unpacks the AARs, makes R and the resource apk with Debian's aapt, and writes
# Robolectric's test_config.properties. Called by the pom in generate-sources.
set -e
FRAMEWORK_RES="$1"
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/android $T/test-config/com/android/tools

unpack() { # aar, classes dir
	local name=$(basename "$1" .aar)
	mkdir -p $T/aars/$name
	unzip -qo "$1" -d $T/aars/$name
	[ -f $T/aars/$name/classes.jar ] && unzip -qo $T/aars/$name/classes.jar -d "$2"
	for jar in $T/aars/$name/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2" ; done
	echo $name
}

RES=() PKGS=()
for aar in $(tr ':' ' ' < $T/aars-compile.txt); do
	name=$(unpack "$aar" $T/classes)
	[ -d $T/aars/$name/res ] && RES+=(-S $T/aars/$name/res)
	PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aars/$name/AndroidManifest.xml | head -1))
done
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
	grep -q "$aar" $T/aars-compile.txt || unpack "$aar" $T/test-classes > /dev/null
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
	-S src/main/res "${RES[@]}" --extra-packages $(IFS=:; echo "${PKGS[*]}") \
	-J $T/generated-sources/r -F $T/android/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.belreren.scv
PROPS
