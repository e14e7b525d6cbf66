// Android build step for plain Maven, run at `initialize` by maven-scripting-plugin (bindings: project, log).
// 1. Resolves the never-activated profile's dependencies into one flat list (highest version of each artifact,
//    no Maven conflict resolution) and puts each AAR's classes.jar on the classpath.
// 2. Compiles the app's and the AARs' resources with Debian's aapt, keeping the ids of the shipped R.java.
// 3. Copies src/main/java into the build, and writes Robolectric's test_config.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Exclusion
import org.apache.maven.plugin.internal.DefaultLegacySupport
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyCollectionException
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactDescriptorPolicy
import org.eclipse.aether.resolution.ArtifactRequest

def base = project.basedir
def out = new File(project.build.directory)
out.mkdirs()

// ---- 1. dependencies -------------------------------------------------------------------------------------
def depsCache = new File(out, 'android-deps.txt')
List<Map> flat
def profile = project.model.profiles.find { it.id == 'android-dependencies' }
def depsKey = (profile.dependencies + project.dependencyManagement.dependencies).collect { "$it.managementKey:$it.version:$it.scope" }.join(' ')
if (depsCache.exists() && depsCache.readLines()[0] == depsKey) {
    flat = depsCache.readLines().drop(1).collect { l -> def p = l.split('\t'); [key: p[0], scope: p[1], aar: p[2] == 'aar', file: p[3]] }
} else {
    def session = new DefaultLegacySupport().session
    RepositorySystem system = session.container.lookup(RepositorySystem)
    def rs = new DefaultRepositorySystemSession(session.repositorySession)
    rs.dependencyGraphTransformer = null
    rs.artifactDescriptorPolicy = { s, r -> ArtifactDescriptorPolicy.IGNORE_ERRORS } as ArtifactDescriptorPolicy
    def repos = project.remoteProjectRepositories
    def toAether = { d -> new Dependency(new DefaultArtifact(d.groupId, d.artifactId, d.classifier ?: '', d.type == 'aar' ? 'aar' : 'jar',
            d.version.replace('${kotlin.version}', project.properties['kotlin.version']).replace('${compose.version}', project.properties['compose.version'])
                    .replace('${room.version}', project.properties['room.version'])), d.scope ?: 'compile') }
    def roots = profile.dependencies.collect(toAether)
    def managed = project.dependencyManagement.dependencies.collect(toAether)
    Map chosen = [:]
    def collect = { List pins ->
        def req = new CollectRequest(roots, managed + pins, repos)
        def root
        try { root = system.collectDependencies(rs, req).root } catch (DependencyCollectionException e) { root = e.result.root }
        Map found = [:]
        root.children.each { top ->
            boolean main = top.dependency.scope != 'test'
            String scope = top.dependency.scope == 'provided' ? 'provided' : (main ? 'compile' : 'test')
            def seen = Collections.newSetFromMap(new IdentityHashMap())
            def walk
            walk = { node ->
                if (!seen.add(node)) return
                def a = node.artifact
                def key = "${a.groupId}:${a.artifactId}" + (a.classifier ? ":${a.classifier}" : '')
                def f = found[key]
                def v = new ComparableVersion(a.version)
                if (f == null) f = found[key] = [key: key, g: a.groupId, a: a.artifactId, c: a.classifier, ext: a.extension, version: a.version, v: v, main: main, scope: scope]
                if ((main && !f.main) || (main == f.main && v > f.v)) { f.version = a.version; f.v = v; f.main = main; f.ext = a.extension }
                f.scope = ['compile', 'provided', 'test'].find { it in [f.scope, scope] }
                node.children.each(walk)
            }
            walk(top)
        }
        found
    }
    chosen = collect([])
    chosen = collect(chosen.values().collect { new Dependency(new DefaultArtifact(it.g, it.a, it.c ?: '', it.ext, it.version), 'compile') })
    flat = []
    chosen.values().sort { it.key }.each { c ->
        def resolve = { ext -> try { system.resolveArtifact(rs, new ArtifactRequest(new DefaultArtifact(c.g, c.a, c.c ?: '', ext, c.version), repos, null)).artifact.file } catch (Exception e) { null } }
        def pom = resolve('pom')
        def packaging = pom ? ((pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/).with { it.find() ? it.group(1) : 'jar' }) : 'jar'
        boolean aar = c.ext == 'aar' || packaging == 'aar'
        def file = resolve(aar ? 'aar' : 'jar') ?: (packaging == 'pom' ? null : resolve(aar ? 'jar' : 'aar'))
        if (file == null) { log.debug("no artifact for ${c.key}:${c.version}"); return }
        flat << [key: "${c.key}:${c.version}", scope: c.scope, aar: file.name.endsWith('.aar'), file: file.path]
    }
    depsCache.text = depsKey + '\n' + flat.collect { "${it.key}\t${it.scope}\t${it.aar ? 'aar' : 'jar'}\t${it.file}" }.join('\n')
}

def aarDir = new File(out, 'aar')
def aars = []
def deps = []
flat.each { d ->
    def p = d.key.split(':')
    if (!d.aar) {
        def md = new org.apache.maven.model.Dependency(groupId: p[0], artifactId: p[1], version: p[-1], scope: d.scope == 'test' ? 'test' : d.scope)
        if (p.size() == 4) md.classifier = p[2]
        md.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
        deps << md
        return
    }
    def dir = new File(aarDir, "${p[0]}_${p[1]}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(d.file).withCloseable { zip ->
            zip.entries().findAll { !it.directory && (it.name ==~ /(classes\.jar|libs\/.*\.jar|res\/.*|R\.txt|AndroidManifest\.xml)/) }.each { e ->
                def target = new File(dir, e.name)
                target.parentFile.mkdirs()
                if (e.name ==~ /res\/values[^\/]*\/.*\.xml/) {
                    target.text = zip.getInputStream(e).getText('UTF-8').replaceAll(/<id name=/, '<item type="id" name=')
                            .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                } else target.bytes = zip.getInputStream(e).bytes
            }
        }
    }
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.toList() ?: [])
    jars.findAll { it.exists() }.eachWithIndex { jar, i ->
        deps << new org.apache.maven.model.Dependency(groupId: p[0], artifactId: p[1] + (i ? "-lib$i" : ''), version: p[-1], scope: 'system', systemPath: jar.path)
    }
    aars << dir
}
project.dependencies = deps
project.dependencyArtifacts = null

// ---- 2. resources ----------------------------------------------------------------------------------------
def res = new File(base, 'src/main/res')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def rJava = new File(base, 'src/main/java/uz/hyperteo/local/ar/R.java')
def gen = new File(out, 'generated-sources/r')
def apk = new File(out, 'resources.ap_')
def assets = new File(base, 'src/main/assets')
if (!assets.exists()) { assets = new File(out, 'assets'); assets.mkdirs() }
def inputs = [manifest, rJava] + (res.exists() ? res.listFiles().collectMany { it.listFiles().toList() } : [])
if (!apk.exists() || inputs.any { it.lastModified() > apk.lastModified() }) {
    // public.xml: the shipped R.java's id for each resource that res/ defines
    def defined = [] as Set
    res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def type = f.parentFile.name.split('-')[0]
        if (type == 'values') {
            (f.text =~ /<(string|color|dimen|style|bool|integer|array|string-array|plurals|item type="(\w+)")\s+name="([^"]+)"/).each { m ->
                def t = m[2] ?: (m[1] in ['string-array'] ? 'array' : m[1])
                defined << "$t/${m[3].replace('.', '_')}"
            }
        } else {
            defined << "$type/${f.name.replaceAll(/\..*$/, '')}"
            (f.text =~ /@\+id\/(\w+)/).each { m -> defined << "id/${m[1]}" }
        }
    }
    def pub = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    String type = null
    rJava.eachLine { l ->
        def c = l =~ /class (\w+) \{/
        if (c.find()) type = c.group(1)
        def m = l =~ /public static int (\w+) = (\d+);/
        if (m.find() && "$type/${m.group(1)}" in defined) {
            def name = type == 'style' ? m.group(1).replace('_', '.') : m.group(1)
            pub << "  <public type=\"$type\" name=\"$name\" id=\"0x${Long.toHexString(m.group(2) as long)}\"/>\n"
        }
    }
    def pubDir = new File(out, 'public-res/values')
    pubDir.mkdirs()
    new File(pubDir, 'public.xml').text = pub.append('</resources>\n').toString()
    def packages = aars.findAll { new File(it, 'R.txt').size() > 0 }.collect { (new File(it, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1] }.unique()
    gen.deleteDir(); gen.mkdirs()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--max-res-version', '30',
               '-M', manifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path,
               '--extra-packages', packages.join(':')]
    if (res.exists()) cmd += ['-S', res.path]
    cmd += ['-S', pubDir.parentFile.path]
    aars.each { if (new File(it, 'res').exists()) cmd += ['-S', new File(it, 'res').path] }
    cmd += ['-A', assets.path]
    def proc = cmd.execute()
    def err = new StringBuffer()
    proc.consumeProcessErrorStream(err)
    proc.inputStream.text
    if (proc.waitFor() != 0) { apk.delete(); throw new IllegalStateException("aapt failed:\n$err") }
    // the shipped R.java stays the app's R class
    new File(gen, 'uz/hyperteo/local/ar/R.java').delete()
    new File(gen, 'coil/base/R.java').delete()
}

// ---- 3. sources and Robolectric's config ---------------------------------------------------------------------
def srcRoot = new File(base, 'src/main/java').toPath()
def copy = new File(out, 'main-src')
// nothing is incremental: stale classes of deleted sources must not satisfy references
['main-src', 'classes', 'test-classes', 'kaptStubs', 'generated-sources/kapt', 'generated-sources/kaptKotlin', 'maven-status'].each { new File(out, it).deleteDir() }
Files.walk(srcRoot).filter { Files.isRegularFile(it) }.each { p ->
    def rel = srcRoot.relativize(p)
    def target = copy.toPath().resolve(rel.toString())
    Files.createDirectories(target.parent)
    Files.copy(p, target)
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(copy.path)
project.addCompileSourceRoot(gen.path)

def config = new File(out, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_merged_assets=${assets.path}\n"
