# Run by pom.xml with maven home, local repository, java home and the site's URL (app.url): fetches what `deps`
# lists (each without its own dependencies) with a nested mvn, unpacks the classes onto the class paths, builds
# resources and R classes (Debian's aapt v1), with app_url and the deep-link filter's scheme and host from the URL.
set -e
target=$PWD/target dir=classes res= packages=
package_of(){ sed -n 's/.*package="\([^"]*\)".*/\1/p' $1;}
mkdir -p $target/r $target/url/values $target/test-classes/com/android/tools
while read group version artifacts; do
  [ $group = test ] && dir=test-classes && continue
  for artifact in $artifacts; do
    type=aar; [[ $artifact = *.jar ]] && type=jar artifact=${artifact%.jar}
    echo "<dependency><groupId>$group</groupId><artifactId>$artifact</artifactId><version>$version</version><type>$type</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>" >&3
    echo $dir $2/${group//.//}/$artifact/$version/$artifact-$version.$type
  done
done <deps >$target/files 3>$target/dependencies
echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>$(<$target/dependencies)</dependencies></project>" >$target/deps.xml
$1/bin/mvn -q -f $target/deps.xml -Dmaven.repo.local=$2 dependency:resolve
while read dir file; do
  unpacked=$target/${file##*/}
  [ ${file##*.} = jar ] && { unzip -qo $file -d $target/$dir; continue; }
  unzip -qo $file -d $unpacked
  for jar in $unpacked/classes.jar $unpacked/libs/*.jar; do [ -f $jar ] && unzip -qo $jar -d $target/$dir; done
  [ $dir = classes ] || continue
  [ -d $unpacked/res ] && res="$res -S $unpacked/res"
  [ -s $unpacked/R.txt ] && packages=$packages:$(package_of $unpacked/AndroidManifest.xml)
done <$target/files
sed -i 's/<id name=/<item type="id" name=/;s#<attr name="android:lStar"/>##' $target/*.aar/res/values*/*.xml
echo "<resources><string name=\"app_url\" translatable=\"false\">$4</string></resources>" >$target/url/values/app_url.xml
host=${4#*://} host=${host%%[:/]*}
manifest=$target/AndroidManifest.xml
sed "s#android:scheme=\"https\" android:host=\"[^\"]*\"#android:scheme=\"${4%%://*}\" android:host=\"$host\"#" src/main/AndroidManifest.xml >$manifest
# Debian's framework-res predates Android 12's dataExtractionRules: only Robolectric's copy of the manifest keeps it.
sed 's/ android:dataExtractionRules="[^"]*"//' $manifest >$target/r/AndroidManifest.xml
aapt package -fm --auto-add-overlay -M $target/r/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S $target/url $res --extra-packages ${packages#:} -J $target/r -F $target/r.ap_
app=$(package_of $manifest)
rm $target/r/${app//.//}/R.java
$3/bin/javac -d $target/classes $(find $target/r -name R.java)
printf "android_resource_apk=$target/r.ap_\nandroid_merged_manifest=$manifest\n" >$target/test-classes/com/android/tools/test_config.properties
