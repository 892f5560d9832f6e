/*
 * Maps each parsed trigger usage, a before or after timing combined with an insert, update, delete
 * or undelete action, to a TriggerUsage value. Invalid and repeated combinations are reported as
 * errors on the trigger. The accepted usages come back in source order, each appearing once. The
 * calculator keeps no state and is shared through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.GroupedList;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

class TriggerUsageCalculator {
    private static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() {}

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    /**
     * For each non-null usage, the two-level match picks a TriggerUsage, or null when the
     * combination is invalid. The loop then skips repeats and null results before adding.
     */
    public List<TriggerUsage> resolve(
            final Errors errors,
            final UserTrigger trigger,
            final GroupedList<apex.jorje.data.ast.TriggerUsage> astUsages
    ) {
        final ImmutableList.Builder<TriggerUsage> builder = ImmutableList.builder();
        // TriggerUsage values already accepted in this call; membership here is what flags a
        // repeat.
        final Set<TriggerUsage> duplicate = Sets.newHashSet();

        for (final apex.jorje.data.ast.TriggerUsage astUsage : AstNodeFactory.filterNotNull(astUsages.values)) {
            // A usage missing either its timing or its action is skipped without any error.
            if (astUsage.when != null && astUsage.action != null) {
                // The outer match picks before or after, and the inner match picks the action; the
                // eight combinations map one-to-one except before undelete.
                final TriggerUsage usage = astUsage.when.match(
                        new TriggerWhen.MatchBlock<TriggerUsage>() {
                            @Override
                            public TriggerUsage _case(final TriggerWhen.TriggerBefore x) {
                                return astUsage.action.match(
                                        new TriggerAction.MatchBlock<TriggerUsage>() {
                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerInsert x) {
                                                return TriggerUsage.BEFORE_INSERT;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerUpdate x) {
                                                return TriggerUsage.BEFORE_UPDATE;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerDelete x) {
                                                return TriggerUsage.BEFORE_DELETE;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerUndelete x) {
                                                // Before undelete has no TriggerUsage value: the
                                                // label "invalid.trigger.before.undelete" is
                                                // reported at the usage's location, and null is
                                                // returned.
                                                errors.markInvalid(
                                                        trigger,
                                                        Location.from(astUsage),
                                                        I18nSupport.getLabel("invalid.trigger.before.undelete")
                                                );
                                                return null;
                                            }
                                        }
                                );
                            }

                            @Override
                            public TriggerUsage _case(final TriggerWhen.TriggerAfter x) {
                                return astUsage.action.match(
                                        new TriggerAction.MatchBlock<TriggerUsage>() {
                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerInsert x) {
                                                return TriggerUsage.AFTER_INSERT;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerUpdate x) {
                                                return TriggerUsage.AFTER_UPDATE;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerDelete x) {
                                                return TriggerUsage.AFTER_DELETE;
                                            }

                                            @Override
                                            public TriggerUsage _case(final TriggerAction.TriggerUndelete x) {
                                                return TriggerUsage.AFTER_UNDELETE;
                                            }
                                        }
                                );
                            }
                        }
                );

                // A repeat is reported with the usage named in the message and then skipped. For
                // example, "after insert, after insert" keeps the first and reports the second. A
                // null usage never matches here, because null is never added to the set.
                if (duplicate.contains(usage)) {
                    errors.markInvalid(
                            trigger,
                            Location.from(astUsage),
                            I18nSupport.getLabel("invalid.duplicate.trigger.usage", usage)
                    );
                    continue;
                }

                // Null results from before undelete stop here, so neither the set nor the result
                // gets them.
                if (usage != null) {
                    duplicate.add(usage);
                    builder.add(usage);
                }
            }
        }

        return builder.build();
    }
}
