/*
 * Checks that the bundled no-op SLF4J logging gives one shared logger, both from its own factory
 * and from LoggerFactory, and that serializing that logger reads back the very same instance.
 */
package ret.tawny.controlbans;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import ret.tawny.controlbans.libs.slf4j.LoggerFactory;
import ret.tawny.controlbans.libs.slf4j.helpers.NOPLogger;
import ret.tawny.controlbans.libs.slf4j.helpers.NOPLoggerFactory;

class Slf4jTest {
    @Test
    void nopFactoryHandsOutTheSharedLoggerAndDeserializingResolvesBackToIt() throws Exception {
        assertSame(NOPLogger.NOP_LOGGER, new NOPLoggerFactory().getLogger("any"));
        assertSame(NOPLogger.NOP_LOGGER, LoggerFactory.getLogger("other"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(NOPLogger.NOP_LOGGER);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // assertSame rather than assertEquals, so a deserialized copy that merely looks alike
            // fails here; reading must resolve to the shared logger itself.
            assertSame(NOPLogger.NOP_LOGGER, in.readObject());
        }
    }
}
