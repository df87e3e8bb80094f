#!/usr/bin/env bash
# Builds the stand-in and the plugin and runs every test.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B verify
