# Unpacks the AARs' classes into target/classes; compiles their res and src/main/res into R and res.apk
set -e
cd target
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  unzip -qo $dir/classes.jar -d classes
  [ -d $dir/res ] && res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
# Debian's aapt takes <item type="id"/>, not <id/>
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values/values.xml
mkdir -p r classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${packages#:} -J r -F res.apk
javac -d classes $(find r -name R.java)
echo "android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/res.apk
android_custom_package=com.fb.fluid" > classes/com/android/tools/test_config.properties
