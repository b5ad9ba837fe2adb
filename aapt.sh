# Unpacks the support library AARs onto the class path and makes R and the resource APK with aapt.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=""; pk=""
# unzip's 11 means a jar with nothing but META-INF (support-v4 is only a bundle of others)
jar_in() { unzip -qo "$1" -x 'META-INF/*' || [ $? = 11 ]; }
for a in $T/aars/*.aar; do d=${a%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $a))
  (cd $T/classes && jar_in ../../$d/classes.jar)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${pk#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brinotia.study.dertastudy
P
for a in $T/test-aars/*.aar; do (cd $T/test-classes && unzip -qo -d aar.tmp ../../$a classes.jar && jar_in aar.tmp/classes.jar; rm -rf aar.tmp); done
