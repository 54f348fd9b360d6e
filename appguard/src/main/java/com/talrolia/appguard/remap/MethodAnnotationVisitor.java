/*
 * For each as and i pair passed to a, appends a d_2 built from remapMethodRef and
 * remapAnnotationSetList on the given DexRewriter to a caller-supplied list, in call order.
 */
package com.talrolia.appguard.remap;

import java.util.List;

import org.a.a.as;
import org.a.a.d_2;
import org.a.a.i;

class MethodAnnotationVisitor implements org.a.a.e {
    final DexRewriter remapper;
    private final List results;

    MethodAnnotationVisitor(DexRewriter remapper, List results) {
        this.remapper = remapper;
        this.results = results;
    }

    @Override
    public void a(as method, i annotationSets) {
        results.add(new d_2(remapper.remapMethodRef(method), remapper.remapAnnotationSetList(annotationSets)));
    }
}
