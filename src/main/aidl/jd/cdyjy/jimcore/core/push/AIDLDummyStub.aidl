package jd.cdyjy.jimcore.core.push;

// A binder with nothing to do, returned by the app's receiver service.
interface AIDLDummyStub {
    void basicTypes(int anInt);
}
