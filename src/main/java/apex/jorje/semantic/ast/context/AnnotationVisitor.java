/*
 * Holds, for the member currently being written, a context that lazily opens one runtime-visible
 * annotation of the SFDC_MODIFIERS type on an ASM method, class or field visitor. Only one context
 * is held at a time: each set overload asserts that none is active, get asserts that one is, and
 * unset clears it, so calls must follow the order set, then get as often as needed, then unset.
 * Only the method context carries a developer name; the class and field contexts report null.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.FieldVisitor;
import shaded.org.objectweb.asm.MethodVisitor;

public class AnnotationVisitor {
    /**
     * Null whenever no member is being annotated.
     */
    private VisitorContext visitor;

    public void set(MethodVisitor visitor, final String developerName) {
        assert this.visitor == null;

        this.visitor = new VisitorContext() {
            public shaded.org.objectweb.asm.AnnotationVisitor av;

            @Override
            public shaded.org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                shaded.org.objectweb.asm.AnnotationVisitor result;
                if (av == null) {
                    // The annotation is opened on the first request and cached, so repeated calls
                    // share one annotation visitor instead of adding a second annotation to the
                    // same member.
                    av = result = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return developerName;
            }
        };
    }

    public void set(ClassVisitor visitor) {
        assert this.visitor == null;

        this.visitor = new VisitorContext() {
            public shaded.org.objectweb.asm.AnnotationVisitor av;

            @Override
            public shaded.org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                shaded.org.objectweb.asm.AnnotationVisitor result;
                if (av == null) {
                    av = result = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    public void set(FieldVisitor visitor) {
        assert this.visitor == null;

        this.visitor = new VisitorContext() {
            public shaded.org.objectweb.asm.AnnotationVisitor av;

            @Override
            public shaded.org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
                shaded.org.objectweb.asm.AnnotationVisitor result;
                if (av == null) {
                    av = result = visitor.visitAnnotation(InternalTypeInfos.SFDC_MODIFIERS.getTypeSignature(), true);
                } else {
                    result = av;
                }
                return result;
            }

            @Override
            public String getDeveloperName() {
                return null;
            }
        };
    }

    public VisitorContext get() {
        assert visitor != null;
        return visitor;
    }

    public void unset() {
        // Only drops the context; it does not call visitEnd on any annotation visitor that was
        // opened.
        this.visitor = null;
    }

    /**
     * Gives emitting code access to the current member's modifiers annotation and, for methods
     * only, the developer name.
     */
    public interface VisitorContext {
        shaded.org.objectweb.asm.AnnotationVisitor getAnnotationVisitor();

        String getDeveloperName();
    }
}
