// Build step run by gmavenplus in phase initialize (see pom.xml):
// 1. every AAR dependency becomes a jar (classes.jar + libs/*.jar) that kotlinc, javac and surefire see;
// 2. Debian's aapt packages src/main/res with the AARs' res into target/android/resources.ap_,
//    the ids are checked against the hand-written R.java, and Robolectric is pointed at the apk.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar'); aarDir.mkdirs()
def resRoot = new File(target, 'aar-res')
def extraPackages = [] as LinkedHashSet
def resDirs = []
def testManifests = []

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}.${a.artifactId}-${a.version}"
    def jar = new File(aarDir, name + '.jar')
    def res = new File(resRoot, name)
    def zip = new ZipFile(a.file)
    try {
        if (!jar.exists()) {
            def seen = [] as Set
            jar.withOutputStream { os ->
                def out = new ZipOutputStream(os)
                def inner = zip.entries().findAll { it.name == 'classes.jar' || (it.name.startsWith('libs/') && it.name.endsWith('.jar')) }
                inner.each { e ->
                    def tmp = File.createTempFile('aar', '.jar')
                    tmp.bytes = zip.getInputStream(e).bytes
                    def z = new ZipFile(tmp)
                    z.entries().each { ie ->
                        if (!ie.directory && seen.add(ie.name)) {
                            out.putNextEntry(new ZipEntry(ie.name)); out << z.getInputStream(ie); out.closeEntry()
                        }
                    }
                    z.close(); tmp.delete()
                }
                out.close()
            }
            zip.entries().findAll { !it.directory && it.name.startsWith('res/') }.each { e ->
                def f = new File(res, e.name); f.parentFile.mkdirs()
                if (e.name.endsWith('.xml')) {
                    f.text = zip.getInputStream(e).getText('UTF-8')
                        .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replaceAll(/\s*android:lStar="[^"]*"/, '')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/<item name="android:lStar">[^<]*<\/item>/, '')
                } else f.bytes = zip.getInputStream(e).bytes
            }
        }
        def rtxt = zip.getEntry('R.txt')
        if (rtxt && zip.getInputStream(rtxt).text.trim()) {
            def manifest = zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text
            extraPackages << (manifest =~ /package="([^"]+)"/)[0][1]
        }
        if (new File(res, 'res').exists()) resDirs << new File(res, 'res')
        if (a.scope == 'test' && zip.getEntry('AndroidManifest.xml')) {
            testManifests << zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text
        }
    } finally { zip.close() }
    def h = new DefaultArtifactHandler('aar')
    h.extension = 'jar'; h.language = 'java'; h.addedToClasspath = true
    a.file = jar
    a.artifactHandler = h
}

// 2. resources
def aapt = ['aapt', '/usr/bin/aapt'].find { new File('/usr/bin/' + it.replace('/usr/bin/', '')).exists() }
def frameworkRes = new File('/usr/share/android-framework-res/framework-res.apk')
if (!aapt || !frameworkRes.exists()) {
    ['sh', '-c', 'apt-get update -q && apt-get install -y -q aapt android-framework-res'].execute().waitForProcessOutput(System.out, System.err)
}
def android = new File(target, 'android'); android.mkdirs()
def gen = new File(target, 'generated-sources/aapt'); gen.deleteDir(); gen.mkdirs()
def symbols = new File(android, 'symbols'); symbols.mkdirs()
// Manifest given to aapt: the app's, with the test-only AARs' activities (Compose test rule host) merged in.
def manifestText = new File(base, 'src/main/AndroidManifest.xml').getText('UTF-8')
def extra = testManifests.collect { m -> (m =~ /(?s)<application[^>]*>(.*?)<\/application>/).with { it.find() ? it.group(1) : '' } }.join('\n')
manifestText = manifestText.replaceFirst('</application>', java.util.regex.Matcher.quoteReplacement(extra + '\n</application>'))
def mergedManifest = new File(android, 'AndroidManifest.xml'); mergedManifest.setText(manifestText, 'UTF-8')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', mergedManifest.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-I', frameworkRes.path, '-F', new File(android, 'resources.ap_').path, '-J', gen.path,
        '--output-text-symbols', symbols.path, '--extra-packages', extraPackages.join(':')]
def proc = cmd.execute()
def err = new StringBuilder(); def out = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException('aapt failed:\n' + err)
new File(gen, 'com/example/technoprofit/R.java').delete()

// ids of aapt's R.txt must equal those of the hand-written R.java
def rJava = new File(base, 'src/main/java/com/example/technoprofit/R.java').text
def declared = [:]
def cls = null
rJava.eachLine { line ->
    def c = line =~ /static final class (\w+)/
    if (c.find()) cls = c.group(1)
    def m = line =~ /static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+)/
    if (m.find()) declared["$cls ${m.group(1)}"] = Long.decode(m.group(2))
}
def built = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def p = line.split(' ')
    if (p[0] == 'int') built["${p[1]} ${p[2]}"] = Long.decode(p[3])
}
def mismatch = declared.findAll { k, v -> built[k] != v }
if (mismatch) throw new RuntimeException('R.java ids that aapt does not give: ' + mismatch.collect { k, v -> "$k=${Long.toHexString(v)} (aapt: ${built[k] == null ? 'none' : Long.toHexString(built[k])})" }.join(', '))

def testClasses = new File(target, 'test-classes/com/android/tools'); testClasses.mkdirs()
new File(testClasses, 'test_config.properties').text =
    "android_resource_apk=${new File(android, 'resources.ap_').absolutePath}\n" +
    "android_merged_manifest=${mergedManifest.absolutePath}\n" +
    "android_custom_package=com.example.technoprofit\n"
