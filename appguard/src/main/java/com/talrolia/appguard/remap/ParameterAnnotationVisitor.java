/*
 * For each as and k pair passed to a, appends an org.a.a.f built from remapMethodRef and
 * remapParameterAnnotations to a caller-supplied list; a k whose c() is empty yields null as the
 * second part.
 */
package com.talrolia.appguard.remap;

import java.util.List;

import org.a.a.as;
import org.a.a.k;

class ParameterAnnotationVisitor implements org.a.a.g {
    final DexRewriter remapper;
    private final List results;

    ParameterAnnotationVisitor(DexRewriter remapper, List results) {
        this.remapper = remapper;
        this.results = results;
    }

    @Override
    public void a(as method, k annotationSetRefs) {
        results.add(new org.a.a.f(remapper.remapMethodRef(method), remapper.remapParameterAnnotations(annotationSetRefs)));
    }
}
