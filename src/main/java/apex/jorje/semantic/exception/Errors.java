/*
 * Collects compilation errors in insertion order, alongside a set of AST nodes flagged invalid.
 * The markInvalid overloads feed either or both. addIfError turns a failed or absent Result into
 * errors. isInvalid queries only the node set, and throwIfAny raises the earliest error. The two
 * collections are independent, so isEmpty can be true while nodes are invalid.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An abstraction for managing errors (especially those of type {@link CompilationException}) for a given {@link AstNode}.
 */
public class Errors {

    // All errors
    private final List<CompilationException> errors;
    // All invalid nodes
    private final Set<AstNode> invalidNodes;

    public Errors() {
        errors = new ArrayList<>();
        invalidNodes = new HashSet<>();
    }

    /**
     * Resets both collections, so one instance can be reused for a new pass.
     */
    public void clear() {
        errors.clear();
        invalidNodes.clear();
    }

    /**
     * Add errors to field, does NOT add the associated {@link AstNode}s to the tracked list of invalid nodes.
     */
    public void addAll(Collection<? extends CompilationException> errors) {
        this.errors.addAll(errors);
    }

    /**
     * Returns the live internal list, not a copy, so callers' changes alter this object.
     */
    public List<CompilationException> get() {
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    /**
     * Records an error at a synthetic location and marks no node.
     */
    public void markInvalid(String message) {
        markInvalid(Loc._SyntheticLoc(), message);
    }

    public void markInvalid(Loc loc, String message) {
        this.errors.add(new SemanticException(loc, message));
    }

    /**
     * Marks the node without recording any error, so isEmpty stays true while isInvalid(node)
     * becomes true.
     */
    public void markInvalid(AstNode node) {
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String message) {
        this.errors.add(new SemanticException(node.getLoc(), message));
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, List<String> messages) {
        markInvalid(node, node.getLoc(), messages);
    }

    public void markInvalid(AstNode node, Loc errorLoc, String message) {
        markInvalid(node, errorLoc, ImmutableList.of(message));
    }

    /**
     * Makes one SemanticException per message, all at errorLoc, then delegates. Two messages give
     * two errors and one marked node; an empty list marks nothing, because the collection overload
     * skips empty input.
     */
    public void markInvalid(AstNode node, Loc errorLoc, List<String> messages) {
        List<SemanticException> errors = messages.stream()
                .map(message -> new SemanticException(errorLoc, message))
                .collect(MoreIterables.toUnmodifiableList(messages.size()));
        markInvalid(node, errors);
    }

    public void markInvalid(AstNode node, Collection<? extends CompilationException> errors) {
        // An empty collection leaves the node unmarked, so a node is only flagged when at least
        // one error backs it.
        if (!errors.isEmpty()) {
            this.errors.addAll(errors);
            invalidNodes.add(node);
        }
    }

    public boolean addIfError(AstNode node, Result<?> result) {
        return addIfError(node, node.getLoc(), result);
    }

    /**
     * On error, records it at the given location and marks the node; the boolean lets callers stop
     * on true. A result without error changes nothing.
     */
    public boolean addIfError(AstNode node, Loc location, Result<?> result) {
        if (result.hasError()) {
            markInvalid(node, location, result.getError());
            return true;
        }

        return false;
    }

    public boolean addIfError(AstNode node, Result<?> result, I18nSupplier absentMessageSupplier) {
        return addIfError(node, node.getLoc(), result, absentMessageSupplier);
    }

    /**
     * The error is checked before absence, so a result with an error reports only that error. An
     * absent result without error gets the supplier's message instead.
     */
    private boolean addIfError(AstNode node, Loc location, Result<?> result, I18nSupplier absentMessageSupplier) {
        if (result.hasError()) {
            markInvalid(node, location, result.getError());
            return true;
        }

        if (result.absent()) {
            markInvalid(node, location, absentMessageSupplier.get());
            return true;
        }

        return false;
    }

    public void throwIfAny() {
        // Throws only errors.get(0), the earliest recorded error; the rest stay in the list.
        if (!isEmpty()) throw errors.get(0);
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode... additionalNodes) {
        // Short-circuits: additionalNodes is checked only when no node in the collection is
        // marked.
        return isInvalid(nodes) || isInvalid(additionalNodes);
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode... nodes) {
        return isInvalid(Arrays.asList(nodes));
    }

    /**
     * Lookup uses the HashSet, so matching depends on AstNode's equals and hashCode; an empty
     * collection yields false.
     */
    public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
        for (AstNode node : nodes) {
            if (invalidNodes.contains(node)) {
                return true;
            }
        }
        return false;
    }
}
