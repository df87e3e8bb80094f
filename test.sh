#!/usr/bin/env bash
# Builds the stand-in and the plugin and runs every test. The MYSQL tests need a MariaDB server:
# it is installed when missing, started when down, and given a database and user for the tests,
# all taken from DICE_MYSQL_HOST, _PORT, _DATABASE, _USERNAME and _PASSWORD (run as root).
set -euo pipefail
cd "$(dirname "$0")"
export DICE_MYSQL_HOST="${DICE_MYSQL_HOST:-localhost}" DICE_MYSQL_PORT="${DICE_MYSQL_PORT:-3306}" \
       DICE_MYSQL_DATABASE="${DICE_MYSQL_DATABASE:-dice_test}" DICE_MYSQL_USERNAME="${DICE_MYSQL_USERNAME:-dice}" \
       DICE_MYSQL_PASSWORD="${DICE_MYSQL_PASSWORD:-dice}"

if ! command -v mariadbd >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server </dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start </dev/null
fi
for _ in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
mariadb </dev/null -e "
    CREATE DATABASE IF NOT EXISTS \`$DICE_MYSQL_DATABASE\`;
    CREATE USER IF NOT EXISTS '$DICE_MYSQL_USERNAME'@'localhost' IDENTIFIED BY '$DICE_MYSQL_PASSWORD';
    GRANT ALL ON \`$DICE_MYSQL_DATABASE\`.* TO '$DICE_MYSQL_USERNAME'@'localhost';"

mvn -B verify
