#!/bin/bash
set -e
cd "$(dirname "$0")"
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
mkdir -p target/classes target/gen target/lib
res=; pkgs=
for aar in target/aar/*.aar; do
    dir=target/lib/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/'
        res="$res -S $dir/res"
        pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
aapt p -f -m -J target/gen -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --extra-packages "${pkgs#:}" -F target/app.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
mvn "${@:-test}"
