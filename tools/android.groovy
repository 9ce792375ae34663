/*
 * Android build steps for a plain Maven module (packaging jar, no Gradle, no Android SDK).
 * Run by gmavenplus-plugin in the generate-sources phase (see pom.xml).
 *
 * 1. AARs: every resolved dependency of type aar (any scope, transitive too) is unpacked under
 *    target/aar/, and the Maven artifact is pointed at its classes.jar with an artifact handler
 *    that puts it on the class path.  Maven resolves a project's dependencies once per build,
 *    before its first plugin runs, and javac, kotlinc and surefire all read that same artifact
 *    set, so they all see the classes.  Jars under an AAR's libs/ are added too.
 * 2. Manifest: src/main/AndroidManifest.xml is merged with the (non-test) AARs' manifests by
 *    Google's manifest-merger into target/android/AndroidManifest.xml.
 * 3. Resources: Debian's aapt (1:10) compiles src/main/res plus the AARs' res/ into
 *    target/android/resources.ap_, linking against the framework resources of
 *    org.robolectric:android-all (API 34; Debian's framework-res.apk is API 29 and lacks e.g.
 *    android:lStar, which androidx.core 1.9 uses), and writes R.java for the app package,
 *    the packages in the android.extraPackages property and every AAR package with an R.txt.
 *    Values files of AARs are patched for aapt 1 on unpacking (see patchValues).
 * 4. Robolectric: com/android/tools/test_config.properties (a generated test resource) names
 *    the merged manifest, the resource apk (assets are packed into it) and the package.
 *
 * Properties (pom <properties> or -D): android.aapt (default aapt), android.framework
 * (a jar/apk with resources.arsc; default: android.frameworkArtifact resolved from Maven),
 * android.frameworkArtifact, android.extraPackages (comma separated), android.nonConstantId
 * (true: R fields not final), android.namespace (if the manifest has no package attribute).
 */
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.model.Resource
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper

def prop = { String k, String d = null -> (session.userProperties[k] ?: project.properties[k] ?: d) as String }
def fail = { String msg -> throw new org.apache.maven.plugin.MojoExecutionException(msg) }
long t0 = System.currentTimeMillis()
File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File outDir = new File(target, 'android')
File genDir = new File(target, 'generated-sources/r')
File cfgDir = new File(target, 'generated-test-resources/android')
File mainManifest = new File(base, 'src/main/AndroidManifest.xml')
File mainRes = new File(base, 'src/main/res')
File mainAssets = new File(base, 'src/main/assets')
outDir.mkdirs()

// ---- 0. sources --------------------------------------------------------------------------------
// src/main/java less the files in android.sourceExcludes (out of the build), plus stubs/,
// mirrored into target/staged-src, which both kotlinc and javac compile.
File staged = new File(target, 'staged-src')
def excludes = (prop('android.sourceExcludes', '') ?: '').split(/\s+/).findAll { it } as Set
def wanted = [:]
File mainJava = new File(base, 'src/main/java')
[mainJava, new File(base, 'stubs')].each { root ->
    if (!root.isDirectory()) return
    root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        String rel = root.toPath().relativize(f.toPath()).toString()
        if (root == mainJava && excludes.contains(rel)) return
        if (!(rel.endsWith('.java') || rel.endsWith('.kt'))) return
        wanted[rel] = f
    }
}
def unknown = excludes.findAll { !new File(base, 'src/main/java/' + it).isFile() }
if (unknown) fail("android.sourceExcludes names files that are not there: ${unknown}")
if (staged.isDirectory()) staged.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!wanted.containsKey(staged.toPath().relativize(f.toPath()).toString())) f.delete()
}
wanted.each { rel, File f ->
    File d = new File(staged, rel)
    if (!d.isFile() || d.lastModified() != f.lastModified() || d.length() != f.length()) {
        d.parentFile.mkdirs()
        Files.copy(f.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES)
    }
}
log.info("android: ${wanted.size()} sources staged, ${excludes.size()} left out")

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath + File.separator)) fail("bad entry ${e.name} in ${zip}")
            if (e.directory) { f.mkdirs() } else {
                f.parentFile.mkdirs()
                z.getInputStream(e).withCloseable { i -> Files.copy(i, f.toPath(), StandardCopyOption.REPLACE_EXISTING) }
            }
        }
    }
}

// aapt 1 (Debian's 10.x) cannot read some values syntax that aapt2-era AARs ship.
def patchValues = { File res ->
    int n = 0
    if (!res.isDirectory()) return 0
    res.eachDir { d ->
        if (!d.name.startsWith('values')) return
        d.eachFileMatch(~/.*\.xml/) { f ->
            String t = f.getText('UTF-8'), o = t
            // <id name="x"/>  ->  <item type="id" name="x"/>   ("Found tag id where item is expected")
            t = t.replaceAll(/<id\s+name="([^"]+)"\s*(\/>|>\s*<\/id>)/, '<item type="id" name="$1"/>')
            // <attr name="android:x" format="..."/> inside declare-styleable: drop format
            // ("Attribute "android:translationX" has already been defined")
            t = t.replaceAll(/<attr\b[^>]*\bname="android:[^"]*"[^>]*>/) { String tag -> tag.replaceAll(/\s+format="[^"]*"/, '') }
            if (t != o) { f.setText(t, 'UTF-8'); n++ }
        }
    }
    n
}

// ---- 1. AARs -------------------------------------------------------------------------------
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.extension = 'aar'; onClasspath.language = 'java'; onClasspath.addedToClasspath = true
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.extension = 'jar'; jarHandler.language = 'java'; jarHandler.addedToClasspath = true

def aars = []
def extraJars = []
int patched = 0
project.artifacts.each { a ->
    if (a.type != 'aar') return
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
    File stamp = new File(dir, '.unpacked')
    String id = "${a.file.absolutePath}:${a.file.length()}:${a.file.lastModified()}"
    if (!stamp.isFile() || stamp.text != id) {
        dir.deleteDir(); unzip(a.file, dir)
        patched += patchValues(new File(dir, 'res'))
        stamp.text = id
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) new JarOutputStream(new FileOutputStream(classes)).close()
    String pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    File rtxt = new File(dir, 'R.txt')
    aars << [artifact: a, dir: dir, pkg: pkg, test: a.scope == 'test',
             hasR: rtxt.isFile() && rtxt.length() > 0]
    a.file = classes
    a.artifactHandler = onClasspath
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) libs.eachFileMatch(~/.*\.jar/) { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraJars << x
    }
}
if (extraJars) {
    // getArtifacts() is a per-plugin filtered view; new artifacts must go into the resolved set
    def all = new LinkedHashSet(project.artifacts); all.addAll(extraJars)
    project.setResolvedArtifacts(all)
}
log.info("android: ${aars.size()} AARs -> classes.jar on the class path" +
        (extraJars ? ", ${extraJars.size()} libs/*.jar" : '') + (patched ? ", ${patched} values files patched for aapt" : ''))

// ---- 2. manifest -----------------------------------------------------------------------------
String appPkg = new XmlSlurper().parse(mainManifest).@package.text() ?: prop('android.namespace')
if (!appPkg) fail("no package attribute in ${mainManifest} and no android.namespace property")
def resAars = aars.findAll { !it.test }
File mergedManifest = new File(outDir, 'AndroidManifest.xml')
def mlog = new com.android.utils.StdLogger(com.android.utils.StdLogger.Level.WARNING)
def invoker = com.android.manifmerger.ManifestMerger2.newMerger(mainManifest, mlog,
        com.android.manifmerger.ManifestMerger2.MergeType.APPLICATION)
resAars.each { invoker.addLibraryManifest(it.artifact.artifactId, new File(it.dir, 'AndroidManifest.xml')) }
invoker.setPlaceHolderValue('applicationId', appPkg)
invoker.setNamespace(appPkg)
def report = invoker.merge()
if (report.result.isError()) fail("manifest merge failed:\n" + report.reportString)
String merged = report.getMergedDocument(com.android.manifmerger.MergingReport.MergedManifestKind.MERGED)
if (!mergedManifest.isFile() || mergedManifest.getText('UTF-8') != merged) mergedManifest.setText(merged, 'UTF-8')

// ---- 3. aapt ---------------------------------------------------------------------------------
File framework
if (prop('android.framework')) {
    framework = new File(prop('android.framework'))
} else {
    def system = session.container.lookup(org.eclipse.aether.RepositorySystem)
    def request = new org.eclipse.aether.resolution.ArtifactRequest(
            new org.eclipse.aether.artifact.DefaultArtifact(prop('android.frameworkArtifact')),
            project.remoteProjectRepositories, null)
    framework = system.resolveArtifact(session.repositorySession, request).artifact.file
}
if (!framework.isFile()) fail("framework resources not found: ${framework}")

def rPackages = new LinkedHashSet<String>()
rPackages.addAll(prop('android.extraPackages', '').split(/[,:\s]+/).findAll { it })
aars.findAll { it.hasR && !it.test }.each { rPackages << it.pkg }
rPackages.remove(appPkg)

File tmpGen = new File(outDir, 'r-tmp')
tmpGen.deleteDir(); tmpGen.mkdirs()
File apk = new File(outDir, 'resources.ap_')
def cmd = [prop('android.aapt', 'aapt'), 'package', '-f', '-m', '--auto-add-overlay',
           '-M', mergedManifest.path, '-I', framework.path, '-J', tmpGen.path, '-F', apk.path,
           '--output-text-symbols', outDir.path]
if (mainRes.isDirectory()) cmd += ['-S', mainRes.path]
resAars.each { File r = new File(it.dir, 'res'); if (r.isDirectory()) cmd += ['-S', r.path] }
if (mainAssets.isDirectory()) cmd += ['-A', mainAssets.path]
resAars.each { File s = new File(it.dir, 'assets'); if (s.isDirectory()) cmd += ['-A', s.path] }
// aapt refuses assets whose names differ only in case (the code asks for fonts/ROBOTO-MEDIUM.TTF and
// fonts/Roboto-Medium.ttf); such twins are left out (aapt's ignore patterns match without case) and added after.
def assetFiles = []
if (mainAssets.isDirectory()) mainAssets.eachFileRecurse(groovy.io.FileType.FILES) { assetFiles << it }
def twinNames = assetFiles.groupBy { [it.parent, it.name.toLowerCase()] }.findAll { k, v -> v.size() > 1 }.collect { k, v -> k[1] } as Set
def caseTwins = assetFiles.findAll { twinNames.contains(it.name.toLowerCase()) }
if (twinNames) cmd += ['--ignore-assets', '!.svn:!.git:!.ds_store:!*.scc:.*:<dir>_*:!CVS:!thumbs.db:!picasa.ini:!*~:' + twinNames.collect { '!' + it }.join(':')]
if (rPackages) cmd += ['--extra-packages', rPackages.join(':')]
if (prop('android.nonConstantId', 'false') == 'true') cmd << '--non-constant-id'
new File(outDir, 'aapt-command.txt').text = cmd.join('\n') + '\n'
Process proc
try {
    proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
} catch (IOException e) {
    fail("cannot run ${cmd[0]} (${e.message}); install it: apt-get install aapt")
}
String aaptOut = proc.inputStream.getText('UTF-8')
if (proc.waitFor() != 0) fail("aapt failed (command in ${outDir}/aapt-command.txt):\n${aaptOut}")
if (aaptOut.trim()) log.warn("aapt: " + aaptOut.trim())
caseTwins.each { f ->
    def add = new ProcessBuilder(cmd[0], 'add', apk.path, 'assets/' + mainAssets.toPath().relativize(f.toPath()))
            .directory(mainAssets.parentFile).redirectErrorStream(true).start()
    String addOut = add.inputStream.getText('UTF-8')
    if (add.waitFor() != 0) fail("aapt add failed for ${f}:\n${addOut}")
}
// copy R.java files only when changed, so that a rebuild does not recompile everything
int changed = 0
tmpGen.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    File dest = new File(genDir, tmpGen.toPath().relativize(f.toPath()).toString())
    if (!dest.isFile() || dest.bytes != f.bytes) { dest.parentFile.mkdirs(); Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING); changed++ }
}
if (genDir.isDirectory()) genDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->   // R of a package no longer there
    if (!new File(tmpGen, genDir.toPath().relativize(f.toPath()).toString()).isFile()) { f.delete(); changed++ }
}
tmpGen.deleteDir()
project.addCompileSourceRoot(genDir.path)

// ---- 4. Robolectric --------------------------------------------------------------------------
// Robolectric 4.18 reads these three (DefaultManifestFactory); assets travel inside the apk.
def cfg = new Properties()
cfg['android_merged_manifest'] = mergedManifest.absolutePath
cfg['android_resource_apk'] = apk.absolutePath
cfg['android_custom_package'] = appPkg
File cfgFile = new File(cfgDir, 'com/android/tools/test_config.properties')
cfgFile.parentFile.mkdirs()
String cfgText = cfg.sort().collect { k, v -> "${k}=${v}" }.join('\n') + '\n'
if (!cfgFile.isFile() || cfgFile.text != cfgText) cfgFile.text = cfgText
def testRes = new Resource(); testRes.directory = cfgDir.path
project.addTestResource(testRes)

log.info("android: aapt -> ${base.toPath().relativize(apk.toPath())}, R for ${appPkg}" +
        (rPackages ? " + ${rPackages.size()} packages" : '') + " (${changed} R.java changed), " +
        "${System.currentTimeMillis() - t0} ms")
