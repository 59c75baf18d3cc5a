/*
 * Runs Maven's dependency:list goal on a POM through the Maven Invoker, collects the dependency
 * coordinates from its console output, and turns them into jar file names or JarBean objects.
 * While the build runs, the output handler DependencyExtractor gathers the matching lines.
 * listDependencies checks the exit code and then returns that list. simplify and adjustSegments
 * parse each colon-separated coordinate, and highVersionFirst keeps one bean per series.
 * storeJarBeans and loadJarBeans move bean lists to and from JSON with Gson.
 */
package org.gardavan.pluginx.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.Validate;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationOutputHandler;
import org.apache.maven.shared.invoker.InvocationRequest;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.gardavan.base.io.DefaultResourceLoader;
import org.gardavan.base.io.Resource;
import org.gardavan.datax.util.bizo.VersionComparator;
import org.gardavan.footstone.os.OsUtils;
import org.gardavan.pluginx.JarBean;

/**
 * Maven工具类
 * 
 */
public abstract class MavenUtils {

    public static final String PROP_MAVEN_HOME = "MAVEN_HOME";

    public static final String PROP_M2_HOME = "M2_HOME";

    /**
     * Takes the Maven installation from the MAVEN_HOME environment variable and falls back to
     * M2_HOME. When neither is set it throws IllegalStateException before any build runs, although
     * the message names only MAVEN_HOME.
     */
    public static List<String> listDependencies(String pomPath, String scope,
	    boolean withJarFilePath) throws MavenInvocationException {
	String mavenHome = System.getenv(PROP_MAVEN_HOME);
	if (mavenHome == null) {
	    mavenHome = System.getenv(PROP_M2_HOME);
	    if (mavenHome == null) {
		throw new IllegalStateException(String.format(
			"There is no '%s' property in system env!",
			PROP_MAVEN_HOME));
	    }
	}
	return listDependencies(mavenHome, pomPath, scope, withJarFilePath);
    }

    /**
     * Each returned string is the last space-separated token of a matching [INFO] line, such as
     * 'org.foo:bar:jar:1.0:compile'. The list keeps the order in which Maven printed the lines.
     * withJarFilePath asks the goal to add the artifact's absolute file name to each entry.
     */
    public static List<String> listDependencies(String mavenHome,
	    String pomPath, String scope, boolean withJarFilePath)
	    throws MavenInvocationException {

	Validate.notEmpty(mavenHome, "mavenHome is empty!");
	Validate.notEmpty(pomPath, "pomPath is empty!");
	Validate.notEmpty(scope, "scope is empty!");

	InvocationRequest request = new DefaultInvocationRequest();
	request.setPomFile(new File(pomPath));
	request.setGoals(Arrays.asList("dependency:list"));
	// Batch mode stops Maven from waiting for interactive input during the invocation.
	request.setBatchMode(true);

	Properties properties = new Properties();
	if (withJarFilePath) {
	    properties.setProperty("outputAbsoluteArtifactFilename", "true");
	}
	// includeScope limits which dependencies the goal reports. The validation above has already
	// made sure scope is non-empty.
	properties.setProperty("includeScope", scope);
	request.setProperties(properties);

	// Each call gets a fresh extractor, so lists from separate calls never mix. The extractor is
	// filled while execute runs.
	DependencyExtractor dependencyExtractor = new DependencyExtractor();

	Invoker invoker = createInvoker(mavenHome, dependencyExtractor);

	InvocationResult result = invoker.execute(request);

	// A non-zero exit code counts as a failed build. The extracted list is then discarded, and the
	// invoker's execution exception, if any, becomes the cause.
	if (result.getExitCode() != 0) {
	    throw new IllegalStateException(String.format("Build failed. Code:%d",
		    result.getExitCode()), result.getExecutionException());
	}

	return dependencyExtractor.dependencies;
    }

    /**
     * Binds the invoker to the given Maven installation and sends every output line to handler.
     */
    protected static Invoker createInvoker(String mavenHome,
	    InvocationOutputHandler handler) {
	Invoker invoker = new DefaultInvoker();
	invoker.setMavenHome(new File(mavenHome));
	invoker.setOutputHandler(handler);
	return invoker;
    }

    /**
     * Equivalent to listDependencies followed by simplify(List). Any entry that simplify cannot
     * parse makes the whole call throw IllegalArgumentException.
     */
    public static List<JarBean> listDependenciesAsJarBeans(String pomPath, String scope,
	    boolean withJarFilePath) throws MavenInvocationException {

	List<String> dependencies = listDependencies(pomPath, scope,
		withJarFilePath);
	return simplify(dependencies);
    }

    public static List<JarBean> listDependenciesAsJarBeans(String mavenHome,
	    String pomPath, String scope, boolean withJarFilePath)
	    throws MavenInvocationException {
	List<String> dependencies = listDependencies(mavenHome, pomPath, scope,
		withJarFilePath);
	return simplify(dependencies);
    }

    /**
     * Builds a new list with one bean per series and leaves the input unchanged. For example, the
     * input a-1.0, b-2.0, a-1.2 yields b-2.0, a-1.2, because a replaced entry is removed and the
     * newer bean is appended at the end.
     */
    public static List<JarBean> highVersionFirst(List<JarBean> jarBeans) {
	List<JarBean> outList = new LinkedList<JarBean>();
	for (JarBean jarBean : jarBeans) {
	    highVersionFirst(outList, jarBean);
	}
	return outList;

    }

    /**
     * Finds the first bean of the same series. If VersionComparator reports that bean's version as
     * lower, it is removed and jarBean is appended. If it is equal or higher, jarBean is dropped.
     * The break stops at the first match, so the list is expected to hold at most one bean per
     * series.
     */
    protected static void highVersionFirst(List<JarBean> jarBeans,
	    JarBean jarBean) {
	boolean append = true;
	Iterator<JarBean> it = jarBeans.iterator();
	while (it.hasNext()) {
	    JarBean jb = it.next();
	    if (jb.isSameSeries(jarBean)) {
		int cmp = VersionComparator.compare(jb.getVersion(), jarBean.getVersion());
		if (cmp < 0) {
		    it.remove();
		} else {
		    append = false;
		}
		break;
	    }
	}
	if (append) {
	    jarBeans.add(jarBean);
	}
    }

    /**
     * Turns coordinates into jar file names, adding ':version' when withVersion is set. Trace:
     * 'g:bar:jar:1.0:compile' splits into 5 segments and gives 'bar-1.0.jar', or 'bar-1.0.jar:1.0'
     * with the version.
     */
    public static List<String> simplify(List<String> dependencies,
	    boolean withVersion) {
	List<String> simpleDeps = new LinkedList<String>();
	boolean isWindows = OsUtils.isWindows();
	for (String dependency : dependencies) {
	    String[] segs = dependency.split(":");
	    // On Windows, rejoins a drive letter that the split cut off an absolute path, before the
	    // segment count is checked.
	    segs = adjustSegments(segs, isWindows);
	    if (segs.length == 4 || segs.length == 5) {
		if (withVersion) {
		    simpleDeps.add(String.format("%s-%s.jar:%s", segs[1],
			    segs[3], segs[3]));
		} else {
		    simpleDeps.add(String.format("%s-%s.jar", segs[1], segs[3]));
		}
	    } else if (segs.length == 6 || segs.length == 7) {
		if (!segs[segs.length - 1].contains(".jar")) {
		    if (withVersion) {
			simpleDeps.add(String.format("%s-%s-%s.jar:%s", segs[1],
				segs[segs.length - 2], segs[3],
				segs[segs.length - 2]));
		    } else {
			simpleDeps.add(String.format("%s-%s-%s.jar", segs[1],
				segs[segs.length - 2], segs[3]));
		    }
		} else {
		    if (withVersion) {
			simpleDeps.add(String.format("%s:%s",
				segs[segs.length - 1], segs[segs.length - 3]));
		    } else {
			simpleDeps.add(String.format("%s",
				segs[segs.length - 1]));
		    }
		}
	    } else {
		// Any other segment count, such as 3 or 8, rejects the whole list, and no partial result
		// is returned.
		throw new IllegalArgumentException("Invalid data format!");
	    }
	}
	return simpleDeps;
    }

    /**
     * Splitting 'C:/r/a.jar' on ':' yields 'C' and '/r/a.jar'. A one-character second-last segment
     * is therefore merged with the last one. For example, 'g:a:jar:1.0:compile:C:/r/a.jar' shrinks
     * from 7 segments to 6, with 'C:/r/a.jar' as the last.
     */
    protected static String[] adjustSegments(String[] segments, boolean isWindows) {
	if (!isWindows) {
	    return segments;
	}
	if (segments.length < 2) {
	    return segments;
	}
	String seg = segments[segments.length - 2];
	if (seg.length() == 1) {
	    String[] nSegs = new String[segments.length - 1];
	    System.arraycopy(segments, 0, nSegs, 0, segments.length - 2);
	    nSegs[nSegs.length - 1] = String.format("%s:%s",
		    segments[segments.length - 2],
		    segments[segments.length - 1]);
	    return nSegs;
	}
	return segments;
    }

    /**
     * Uses the same parsing rules as simplify(List, boolean), but builds a JarBean from the file
     * name and the version segment. For example, 'g:bar:jar:1.0:compile' gives name 'bar-1.0.jar'
     * and version '1.0'.
     */
    public static List<JarBean> simplify(List<String> dependencies) {
	List<JarBean> simpleDeps = new LinkedList<JarBean>();
	boolean isWindows = OsUtils.isWindows();
	for (String dependency : dependencies) {
	    String[] segs = dependency.split(":");
	    segs = adjustSegments(segs, isWindows);
	    if (segs.length == 4 || segs.length == 5) {
		JarBean jarBean = new JarBean(String.format("%s-%s.jar",
			segs[1], segs[3]), segs[3]);
		simpleDeps.add(jarBean);
	    } else if (segs.length == 6 || segs.length == 7) {
		JarBean jarBean;
		if (segs[segs.length - 1].indexOf(".jar") == -1) {
		    jarBean = new JarBean(String.format("%s-%s-%s.jar", segs[1],
			    segs[segs.length - 2], segs[3]),
			    segs[segs.length - 2]);
		} else {
		    jarBean = new JarBean(segs[segs.length - 1],
			    segs[segs.length - 3]);
		}
		simpleDeps.add(jarBean);
	    } else {
		throw new IllegalArgumentException("Invalid data format!");
	    }
	}
	return simpleDeps;
    }

    /**
     * Resolves jsonFile through DefaultResourceLoader and writes to its output stream, which the
     * overload below closes.
     */
    public static void storeJarBeans(String jsonFile, List<JarBean> jarBeans)
	    throws IOException {
	DefaultResourceLoader defaultResourceLoader = new DefaultResourceLoader();
	Resource resource = defaultResourceLoader.getResource(jsonFile);
	storeJarBeans(resource.getOutputStream(), jarBeans);
    }

    public static void storeJarBeans(OutputStream outputStream,
	    List<JarBean> jarBeans) throws IOException {
	// Pretty printing produces indented JSON. getBytes() encodes with the platform default
	// charset, which is the same charset loadJarBeans reads with.
	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	String json = gson.toJson(jarBeans);
	try {
	    outputStream.write(json.getBytes());
	} finally {
	    outputStream.close();
	}
    }

    /**
     * Resolves the path the same way storeJarBeans(String, List) does.
     */
    @SuppressWarnings("unchecked")
    public static List<JarBean> loadJarBeans(String jsonFile) throws IOException {
	DefaultResourceLoader defaultResourceLoader = new DefaultResourceLoader();
	Resource resource = defaultResourceLoader.getResource(jsonFile);
	return loadJarBeans(resource.getInputStream());
    }

    @SuppressWarnings("unchecked")
    public static List<JarBean> loadJarBeans(InputStream inputStream)
	    throws IOException {
	// The anonymous TypeToken carries the generic List<JarBean> type, which a class literal
	// cannot, so the elements come back as JarBean objects. The reader decodes with the platform
	// default charset.
	Gson gson = new GsonBuilder().create();
	try {
	    return gson.fromJson(new InputStreamReader(inputStream),
		    new TypeToken<List<JarBean>>() {
		    }.getType());
	} finally {
	    // The stream is closed after parsing, whether or not parsing succeeded.
	    if (inputStream != null) {
		inputStream.close();
	    }
	}
    }

    /**
     * Echoes every Maven line to standard output and also collects the lines that look like jar
     * dependencies. listDependencies reads its list directly once the build ends.
     */
    protected static class DependencyExtractor implements
	    InvocationOutputHandler {
	/**
	 * matches() requires the whole line to fit, so in effect this tests that ':jar:' occurs
	 * anywhere in the line.
	 */
	public static final String DEPENDENCY_PATTERN = ".*:jar:.*";
	protected List<String> dependencies;
	protected Pattern pattern;

	public DependencyExtractor() {
	    dependencies = new LinkedList<String>();
	    pattern = Pattern.compile(DEPENDENCY_PATTERN);
	}

	public void consumeLine(String s) throws IOException {
	    Matcher matcher = pattern.matcher(s);
	    if (matcher.matches()) {
		if (s.startsWith("[INFO]")) {
		    // The coordinate is the token after the last space. The second ':jar:' check drops
		    // lines where ':jar:' appeared only before that space.
		    int inx = s.lastIndexOf(' ');
		    String dep = s.substring(inx + 1);
		    if (dep.indexOf(":jar:") != -1) {
			dependencies.add(dep);
		    }
		}

	    }
	    System.out.println(s);
	}
    }

}
