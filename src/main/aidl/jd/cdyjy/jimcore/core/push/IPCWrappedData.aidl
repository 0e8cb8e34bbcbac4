package jd.cdyjy.jimcore.core.push;

parcelable IPCWrappedData;
