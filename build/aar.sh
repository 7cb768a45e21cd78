#!/bin/sh
# Unzips the classes of the androidx.test .aar files that Robolectric needs. $1: the build directory, $2: the local repository.
set -e
mkdir -p "$1/aar"
for a in androidx/test/monitor/1.8.0/monitor-1.8.0 androidx/test/espresso/espresso-idling-resource/3.7.0/espresso-idling-resource-3.7.0; do
  unzip -o -q -p "$2/$a.aar" classes.jar > "$1/aar/$(basename $a).jar"
done
