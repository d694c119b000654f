// Stand-in host: the typed-command session that the started stand-in client answers (loaded by the app class loader).
package stubhost.boot;

/**
 * What {@code stubhost.client.Client.start(Path gameDir, List<Path> packs, String modClassName)}, run in
 * the host's class loader, returns: one command line in, its printed result out.
 */
public interface Session {
    String run(String commandLine);
}
