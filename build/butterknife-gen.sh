#!/usr/bin/env bash
# Drops from GEN the *_ViewBinding classes that ButterKnife's generator made and the tree (SRC) already holds,
# so that the main compile takes the tree's own and the generated rest.
# usage: butterknife-gen.sh SRC GEN
set -euo pipefail
src=$1 gen=$2
[ -d "$gen" ] || exit 0
cd "$gen"
find . -name '*_ViewBinding.java' | while read -r f; do
  if [ -e "$src/$f" ]; then rm "$f"; fi
done
echo "butterknife: $(find . -name '*.java' | wc -l) bindings made, the tree holds the rest"
