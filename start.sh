#!/usr/bin/env bash
# Builds the MIDlet jar and starts it in MicroEmulator's window, with the folders of Main's save
# presets ready in the emulated phone's file system (~/.microemulator/filesystem).
set -e
cd "$(dirname "$0")"
fs="$HOME/.microemulator/filesystem"
mkdir -p "$fs/e:/MSSEMC/Media files" "$fs/e:/other" "$fs/c:/other/image" "$fs/c:/predefgallery/predefgrafics"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/host.classpath
exec java -cp "$(cat target/host.classpath)" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem target/svg-editor.jar
