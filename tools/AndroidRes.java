/*
 * Merges a Maven project's AAR dependencies into an Android resource build and runs aapt once to
 * produce R classes and resources.ap_. main clears the earlier output, then for each AAR in
 * builddir/aars.txt it unzips the archive under aar-exploded and copies its classes.jar and libs
 * jars into builddir/classes. It also adds the AAR's res and assets to the aapt command and merges
 * its uses-permission and application children into the app manifest, keyed by tag and
 * android:name. The merged manifest is written to builddir/AndroidManifest.xml before aapt starts,
 * because -M points aapt at that file.
 */
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/** AAR support for Maven. Args: basedir builddir appRPackage [noRPackage...]; reads builddir/aars.txt. */
public class AndroidRes {
  /**
   * Android namespace URI, used for every android:name lookup and write.
   */
  static final String A = "http://schemas.android.com/apk/res/android";
  static final Set<Path> SERVICES = new HashSet<>(); // META-INF/services written by this run: append, don't clobber
  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a[0]), out = Paths.get(a[1]), exp = out.resolve("aar-exploded"), gen = out.resolve("generated-sources/r");
    // Packages from the fourth argument on get no R class; pkgs keeps insertion order, so
    // --extra-packages lists libraries in AAR order.
    Set<String> noR = new HashSet<>(Arrays.asList(a).subList(3, a.length)), pkgs = new LinkedHashSet<>();
    // Reverse order deletes the deepest paths first, so each directory is already empty when it is
    // deleted.
    for (Path p : List.of(exp, gen)) if (Files.exists(p)) try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", out + "/AndroidManifest.xml",
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", base + "/src/main/res")); // first -S wins: app first
    if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base + "/src/main/assets"));
    var dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document app = dbf.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
    Element root = app.getDocumentElement(), appApp = (Element) app.getElementsByTagName("application").item(0);
    // Maps the tag:name key of every top-level and application child of the app manifest to its
    // element, so anything the app already declares is not added again from a library.
    Map<String, Element> seen = new HashMap<>();
    for (Element p : List.of(root, appApp)) for (Element e : kids(p)) seen.put(key(e), e);
    // The list is joined with the platform path separator; empty entries are skipped below.
    String[] aars = Files.readString(out.resolve("aars.txt")).trim().split(File.pathSeparator);
    for (String aar : aars) {
      if (aar.isEmpty()) continue;
      // For example, libs/foo-1.2.aar is exploded into aar-exploded/foo-1.2.
      Path d = exp.resolve(Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", ""));
      unzip(Paths.get(aar), d);
      List<Path> jars = new ArrayList<>(List.of(d.resolve("classes.jar")));
      if (Files.isDirectory(d.resolve("libs"))) try (var s = Files.list(d.resolve("libs"))) { s.filter(j -> j.toString().endsWith(".jar")).forEach(jars::add); }
      // All jars go into one classes directory, so a later jar's file replaces an earlier one of
      // the same name, except service files, which unzip appends.
      for (Path j : jars) if (Files.exists(j)) unzip(j, out.resolve("classes"));
      if (Files.isDirectory(d.resolve("res"))) {
        try (var s = Files.walk(d.resolve("res"))) { // aapt(1) lacks aapt2's <id name=".."/> shorthand
          // Only files directly inside values* folders are rewritten, so <id name="x"/> becomes
          // <item type="id" name="x"/>.
          for (Path x : (Iterable<Path>) s.filter(x -> x.getParent().getFileName().toString().startsWith("values"))::iterator)
            Files.writeString(x, Files.readString(x).replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"));
        }
        // Library res folders come after the app's, so the app wins any clash.
        cmd.addAll(List.of("-S", d + "/res"));
      }
      if (Files.isDirectory(d.resolve("assets"))) cmd.addAll(List.of("-A", d + "/assets"));
      Element lib = dbf.newDocumentBuilder().parse(d.resolve("AndroidManifest.xml").toFile()).getDocumentElement();
      String pkg = lib.getAttribute("package");
      // Packages excluded from R are still merged; they only lose their R class.
      if (!noR.contains(pkg)) pkgs.add(pkg);
      // From a library's top level only uses-permission is taken, placed before application; the
      // first declaration of a name wins.
      for (Element e : kids(lib))
        if (e.getTagName().equals("uses-permission") && seen.putIfAbsent(key(e), e) == null) root.insertBefore(app.importNode(e, true), appApp);
      NodeList la = lib.getElementsByTagName("application");
      for (Element n : la.getLength() > 0 ? kids(la.item(0)) : List.<Element>of()) {
        Element e = (Element) app.importNode(n, true), old;
        // In library com.lib, a relative name such as ".Foo" becomes com.lib.Foo, since it would
        // otherwise resolve against the app package; meta-data names are left as they are.
        if (e.getAttributeNS(A, "name").startsWith(".") && !e.getTagName().equals("meta-data")) e.setAttributeNS(A, "android:name", pkg + e.getAttributeNS(A, "name"));
        placeholders(e, root.getAttribute("package"));
        // For an element that is already present, only the children that equal none of the
        // existing element's children are appended to that earlier element.
        if ((old = seen.putIfAbsent(key(e), e)) == null) appApp.appendChild(e);
        else for (Element c : kids(e)) if (kids(old).stream().noneMatch(o -> o.isEqualNode(c))) old.appendChild(c); // e.g. ComponentDiscoveryService
      }
    }
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(app), new StreamResult(out.resolve("AndroidManifest.xml").toFile()));
    // aapt writes R.java under gen for a[2] and the same R for each colon-joined library package.
    cmd.addAll(List.of("-J", gen.toString(), "--custom-package", a[2], "--extra-packages", String.join(":", pkgs), "-F", out + "/resources.ap_"));
    // Any nonzero aapt exit stops the build with the full command in the message.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("failed: " + cmd);
    System.out.println("AndroidRes: " + aars.length + " AARs; R for " + a[2] + " + " + pkgs.size() + " library packages");
  }
  /**
   * For example "activity:com.lib.Foo"; elements with no android:name share the key "tag:", so
   * only the first of each tag is kept whole.
   */
  static String key(Element e) { return e.getTagName() + ":" + e.getAttributeNS(A, "name"); }
  static List<Element> kids(Node p) {
    List<Element> r = new ArrayList<>();
    // Keeps only Element children and skips text and comment nodes.
    for (Node c = p.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) r.add(e);
    return r;
  }
  static void placeholders(Element e, String appPkg) {
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) at.item(i).setNodeValue(at.item(i).getNodeValue().replace("${applicationId}", appPkg));
    kids(e).forEach(c -> placeholders(c, appPkg));
  }
  static void unzip(Path zip, Path dir) throws Exception {
    try (var z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry en; (en = z.getNextEntry()) != null; ) {
        String n = en.getName();
        Path f = dir.resolve(n).normalize();
        // Entries whose normalized path falls outside dir are skipped, as are directories, jar
        // manifests and module-info, which would clash across jars.
        if (en.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class") || !f.startsWith(dir)) continue;
        Files.createDirectories(f.getParent());
        // The first write of a service file in this run replaces any leftover; later writes of the
        // same path append, so registrations from every jar are kept.
        if (n.startsWith("META-INF/services/") && !SERVICES.add(f)) Files.write(f, z.readAllBytes(), StandardOpenOption.APPEND);
        else Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
