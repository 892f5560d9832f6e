package org.powermock.api.extension.reporter;

import org.powermock.core.reporter.MockingFrameworkReporter;
import org.powermock.core.reporter.MockingFrameworkReporterFactory;

/**
 * Takes the place of the PowerMock 1.7.4 class of this name, which PowerMockTestCase loads by name
 * before every test method. That class swaps the final reporter field of Mockito's MockitoCore
 * for one with PowerMock's wording, and removes the final modifier through Field.modifiers,
 * which Java 12 and later hide from reflection, so every PowerMockTestCase failed in its
 * beforePowerMockTestMethod. This one leaves Mockito's own reporter in place: only the wording
 * of Mockito's misuse errors differs.
 *
 * It works because the test classes come before the PowerMock jar on the class path.
 */
public class MockingFrameworkReporterFactoryImpl implements MockingFrameworkReporterFactory {
    @Override
    public MockingFrameworkReporter create() {
        // Both methods do nothing, so Mockito's reporter field is never touched.
        return new MockingFrameworkReporter() {
            @Override
            public void enable() {
            }

            @Override
            public void disable() {
            }
        };
    }
}
