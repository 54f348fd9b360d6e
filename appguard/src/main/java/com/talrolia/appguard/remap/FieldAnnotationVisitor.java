/*
 * For each field and i pair passed to a, appends a b_2 built from remapFieldRef and
 * remapAnnotationSetList on the given DexRewriter to a list the caller supplies and reads
 * afterwards.
 */
package com.talrolia.appguard.remap;

import java.util.List;

import org.a.a.al;
import org.a.a.b_2;
import org.a.a.c_2;
import org.a.a.i;

class FieldAnnotationVisitor implements c_2 {
    final DexRewriter remapper;
    private final List results;

    FieldAnnotationVisitor(DexRewriter remapper, List results) {
        this.remapper = remapper;
        this.results = results;
    }

    @Override
    public void a(al field, i annotationSets) {
        results.add(new b_2(remapper.remapFieldRef(field), remapper.remapAnnotationSetList(annotationSets)));
    }
}
