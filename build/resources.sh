#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the AARs' classes into target/classes and makes the
# R classes (the app's and the AARs' packages) and target/resources.ap_ with Debian's aapt.
set -euo pipefail
framework=$1
aars=target/aars
mkdir -p target/classes target/generated-sources/r
for file in target/aar-files/*.aar; do
    dir=$aars/$(basename "$file" .aar)
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done
res_args=() packages=()
for aar in "$aars"/*/; do
    if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unzipped" ]; then
        (cd target/classes && unzip -qo "../../$aar/classes.jar" -x 'META-INF/*')
        for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd target/classes && unzip -qo "../../$jar" -x 'META-INF/*'); done
        touch "$aar/.unzipped"
    fi
    # Debian's aapt rejects <id name="…"/> in values files
    for values in "$aar"/res/values*/*.xml; do
        [ -f "$values" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$values"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$extra"
