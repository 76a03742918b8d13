#!/bin/sh
# 安装（如缺少）并启动 PostgreSQL，建立 edsystem 角色、数据库和 EDATTACHMENT 表；可重复运行
set -e
cd "$(dirname "$0")"
if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
service postgresql start
for i in $(seq 30); do su postgres -c "pg_isready -q" && break; sleep 1; done
su postgres -c "psql -q -v ON_ERROR_STOP=1" <<'SQL'
SELECT 'CREATE ROLE edsystem LOGIN PASSWORD ''edsystem''' WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'edsystem')\gexec
SELECT 'CREATE DATABASE edsystem OWNER edsystem' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'edsystem')\gexec
SQL
PGPASSWORD=edsystem PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U edsystem -d edsystem -q -v ON_ERROR_STOP=1 -f src/main/resources/schema.sql
