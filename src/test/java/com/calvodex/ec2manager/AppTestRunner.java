package com.calvodex.ec2manager;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import standin.AwsStandIn;
/** Robolectric runner that keeps the SDK's org.apache.http classes and starts the AWS stand-in once per JVM. */
public class AppTestRunner extends RobolectricTestRunner {
  public AppTestRunner(Class<?> c) throws InitializationError {
    super(c);
    // A failed start fails the test class's initialisation instead of its individual tests.
    try { AwsStandIn.start(); } catch (Exception e) { throw new InitializationError(e); }
  }
  @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // Classes in these packages load through the ordinary class loader, not Robolectric's
    // instrumenting one, so sandboxed code and the runner share them.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("standin.").build();
  }
}
