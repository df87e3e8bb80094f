#!/usr/bin/env bash
# Starts the stand-in server in run/ with the built plugin (build first: ./test.sh, or mvn -B package).
# Console lines come from standard input: server commands such as "dice give Steve s-rank 2", player
# actions such as "Steve join" (README, Console), then "stop".
set -e
cd "$(dirname "$0")"
mkdir -p run/plugins
cp plugin/target/Dice.jar run/plugins/Dice.jar
cd run
exec java -jar ../stubs/target/paper-standin-1.0.0-server.jar
