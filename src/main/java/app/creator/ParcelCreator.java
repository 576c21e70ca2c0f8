/*
 * Rebuilds Google Play services parcelable objects from an Android Parcel, with one creator
 * instance serving a single class chosen by an integer given at construction. createFromParcel
 * switches on that integer. In most branches, readObjectEnd gives the end of the object, a loop
 * reads one header int per field, and the low 16 bits of each header pick the local that the value
 * goes into. Ids a branch does not know go to skipField, and checkEnd is called before the locals
 * are passed to the class constructor. newArray switches on the same integer to allocate an array
 * of the matching class, so a type code must name the same class in both switches.
 */
package app.creator;

import android.accounts.Account;
import android.app.PendingIntent;
import android.database.CursorWindow;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.auth.AccountChangeEvent;
import com.google.android.gms.auth.AccountChangeEventsRequest;
import com.google.android.gms.auth.AccountChangeEventsResponse;
import com.google.android.gms.auth.TokenData;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.BitmapTeleporter;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.common.internal.AuthAccountRequest;
import com.google.android.gms.common.internal.BinderWrapper;
import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.ResolveAccountRequest;
import com.google.android.gms.common.internal.ResolveAccountResponse;
import com.google.android.gms.common.internal.SignInButtonConfig;
import com.google.android.gms.common.internal.zzb;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.common.server.FavaDiagnosticsEntity;
import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zaa;
import com.google.android.gms.common.server.response.FastJsonResponse$Field;
import com.google.android.gms.common.server.response.SafeParcelResponse;
import com.google.android.gms.common.server.response.zak;
import com.google.android.gms.common.server.response.zal;
import com.google.android.gms.common.server.response.zam;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.google.android.gms.common.zzk;
import com.google.android.gms.internal.auth_api.zzs;

import java.util.ArrayList;

import parcel.ParcelReader;

/**
 * Implements the raw Parcelable.Creator interface, so both methods return plain Object and
 * Object[], and callers cast the result to the class the type code selects. The only state an
 * instance holds is the final type code.
 */
public final class ParcelCreator implements Parcelable.Creator {

    // Selects which parcelable class this creator reads and allocates
    public final int type;

    /**
     * Accepts any int without checking it. Codes 0 through 28 each name one class in both
     * switches. Every other value, negative ones included, reaches the default branches and yields
     * zzs objects and zzs arrays.
     */
    public ParcelCreator(int type) {
        this.type = type;
    }

    /**
     * Reads exactly one object starting at the parcel's current position. Fields may arrive in any
     * order and may be missing. A missing field leaves its local at the default set before the
     * loop, and that default is what the constructor receives.
     */
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Each case number here must stay paired with the same number in newArray, because the two
        // switches are only linked by the numbering.
        switch (this.type) {
            case 0: {
                // Ids 4, 7 and 8 are read, and any other id, such as 1 or 5, goes to skipField.
                // Both strings start as the empty string rather than null, so a parcel without id
                // 4 or id 8 still gives SignInAccount non-null strings.
                int end = ParcelReader.readObjectEnd(parcel);
                GoogleSignInAccount googleSignInAccount = null;
                String str = "";
                String str2 = str;
                // The loop stops on position, not on a field count. It depends on each
                // ParcelReader call moving the position past the field whose header it was given;
                // otherwise the same bytes would be read as a header again.
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // Worked example of the id test used in every branch: a header int of
                    // 0x00080004 masked with 65535 gives 4, so here it is read into str. The full
                    // header, not just the id, is passed on to the reader.
                    int field = 65535 & readInt;
                    if (field != 4) {
                        if (field != 7) {
                            if (field != 8) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                str2 = ParcelReader.readString(parcel, readInt);
                            }
                        } else {
                            googleSignInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, readInt, GoogleSignInAccount.CREATOR);
                        }
                    } else {
                        str = ParcelReader.readString(parcel, readInt);
                    }
                }
                // Called once the loop ends, with the same end that readObjectEnd returned, and
                // before the constructor runs. Every branch except the BinderWrapper one keeps
                // this order.
                ParcelReader.checkEnd(parcel, end);
                // SignInAccount takes the values of ids 4, 7 and 8 in that order.
                return new SignInAccount(str, googleSignInAccount, str2);
            }
            case 1: {
                // Six fields, ids 1 through 6, map onto the six constructor arguments in id order.
                // The long starts at 0, the ints at 0 and the strings at null when their ids are
                // missing.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                long j = 0;
                String str = null;
                String str2 = null;
                int i2 = 0;
                int i3 = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    // Uses a switch on the masked id instead of the nested if chains of most other
                    // branches. The two forms behave the same, and default sends unknown ids to
                    // skipField.
                    switch (65535 & readInt) {
                        case 1:
                            i = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            j = ParcelReader.readLong(parcel, readInt);
                            break;
                        case 3:
                            str = ParcelReader.readString(parcel, readInt);
                            break;
                        case 4:
                            i2 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 5:
                            i3 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 6:
                            str2 = ParcelReader.readString(parcel, readInt);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new AccountChangeEvent(i, j, str, i2, i3, str2);
            }
            case 2: {
                // Ids 1 and 2 are ints that become the first and second constructor arguments, id
                // 3 is the string, and id 4 is an Account read through Account.CREATOR.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                String str = null;
                Account account = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    account = (Account) ParcelReader.readParcelable(parcel, readInt, Account.CREATOR);
                                }
                            } else {
                                str = ParcelReader.readString(parcel, readInt);
                            }
                        } else {
                            i2 = ParcelReader.readInt(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new AccountChangeEventsRequest(i, i2, str, account);
            }
            case 3: {
                // Id 2 is a typed list whose elements are each read through
                // AccountChangeEvent.CREATOR. If id 2 is absent, the response is given a null list
                // rather than an empty one.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                ArrayList arrayList = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            ParcelReader.skipField(parcel, readInt);
                        } else {
                            arrayList = ParcelReader.readTypedList(parcel, readInt, AccountChangeEvent.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new AccountChangeEventsResponse(i, arrayList);
            }
            case 4: {
                // Seven fields whose constructor order matches id order: i, str, l, z, z2,
                // arrayList and str2 come from ids 1 to 7. Id 3 is the only value held in a boxed
                // type, so it alone can be null after a successful read.
                int end = ParcelReader.readObjectEnd(parcel);
                String str = null;
                Long l = null;
                ArrayList arrayList = null;
                String str2 = null;
                int i = 0;
                boolean z = false;
                boolean z2 = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch (65535 & readInt) {
                        case 1:
                            i = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            str = ParcelReader.readString(parcel, readInt);
                            break;
                        case 3:
                            // A boxed Long needs a null form, and the size taken from the header
                            // decides it. Size 0 stores null. Any other size is first passed to
                            // checkSize with 8, the byte count of a long, and then one long is
                            // read. For example, size 8 reads a long and size 0 gives null.
                            int size = ParcelReader.readSize(parcel, readInt);
                            if (size != 0) {
                                ParcelReader.checkSize(parcel, size, 8);
                                l = Long.valueOf(parcel.readLong());
                                break;
                            } else {
                                l = null;
                                break;
                            }
                        case 4:
                            z = ParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 5:
                            z2 = ParcelReader.readBoolean(parcel, readInt);
                            break;
                        case 6:
                            // readStringList yields the ArrayList of strings that becomes the list
                            // argument of TokenData; absent, it stays null.
                            arrayList = ParcelReader.readStringList(parcel, readInt);
                            break;
                        case 7:
                            str2 = ParcelReader.readString(parcel, readInt);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new TokenData(i, str, l, z, z2, arrayList, str2);
            }
            case 5: {
                // Scope takes the int from id 1 and the string from id 2. A parcel carrying
                // neither still builds a Scope with 0 and null.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            ParcelReader.skipField(parcel, readInt);
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new Scope(i, str);
            }
            case 6: {
                // Status reads id 1000 into the first constructor argument and id 1 into the
                // second, so ids do not follow constructor order here. The PendingIntent from id 3
                // is also passed before the string from id 2.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                String str = null;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 1000) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    i = ParcelReader.readInt(parcel, readInt);
                                }
                            } else {
                                pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, readInt, PendingIntent.CREATOR);
                            }
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i2 = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new Status(i, i2, pendingIntent, str);
            }
            case 7: {
                // Id 2 is a ParcelFileDescriptor read through its own CREATOR. It is passed
                // between the two ints from ids 1 and 3.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                ParcelFileDescriptor parcelFileDescriptor = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                i2 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            parcelFileDescriptor = (ParcelFileDescriptor) ParcelReader.readParcelable(parcel, readInt, ParcelFileDescriptor.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new BitmapTeleporter(i, parcelFileDescriptor, i2);
            }
            case 8: {
                // DataHolder takes id 1000 first, then the string array from id 1, the
                // CursorWindow array from id 2, the int from id 3 and the Bundle from id 4. Unlike
                // the other branches, it does further work after construction by filling three
                // fields of the new object.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                String[] strArr = null;
                CursorWindow[] cursorWindowArr = null;
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    if (field != 1000) {
                                        ParcelReader.skipField(parcel, readInt);
                                    } else {
                                        i = ParcelReader.readInt(parcel, readInt);
                                    }
                                } else {
                                    // readBundle supplies the Bundle. If id 4 is absent, null is
                                    // what the constructor receives.
                                    bundle = ParcelReader.readBundle(parcel, readInt);
                                }
                            } else {
                                i2 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            // Each element of this array is read through the framework's
                            // CursorWindow.CREATOR.
                            cursorWindowArr = (CursorWindow[]) ParcelReader.readTypedArray(parcel, readInt, CursorWindow.CREATOR);
                        }
                    } else {
                        strArr = ParcelReader.readStringArray(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                // Construction comes first because the loops below read the arrays back from the
                // object's own fields b and d, not from the locals.
                DataHolder dataHolder = new DataHolder(i, strArr, cursorWindowArr, i2, bundle);
                // Maps each column name to its index
                dataHolder.c = new Bundle();
                // Walks the string array held in b and stores each entry under its position. For
                // entries "a" and "b", the bundle holds a mapped to 0 and b mapped to 1. A
                // repeated entry ends up with its last index, since putInt overwrites.
                int column = 0;
                while (true) {
                    String[] strArr2 = dataHolder.b;
                    if (column >= strArr2.length) {
                        break;
                    }
                    dataHolder.c.putInt(strArr2[column], column);
                    column++;
                }
                // Records the first row number held by each window
                CursorWindow[] cursorWindowArr2 = dataHolder.d;
                // g gets one slot per window. With a zero-length window array, g is empty and the
                // loop body never runs.
                dataHolder.g = new int[cursorWindowArr2.length];
                int row = 0;
                for (int index = 0; index < cursorWindowArr2.length; index++) {
                    dataHolder.g[index] = row;
                    // row is the running count of rows so far. Subtracting row minus the window's
                    // start position removes rows this window shares with those already counted.
                    // Example: window 0 starts at 0 with 10 rows, giving g[0]=0 and row=10. Window
                    // 1 starts at 8 with 5 rows, giving g[1]=10 and row=10+5-(10-8)=13.
                    row += cursorWindowArr2[index].getNumRows() - (row - cursorWindowArr2[index].getStartPosition());
                }
                return dataHolder;
            }
            case 9: {
                // WebImage takes the int from id 1, then the Uri from id 2 read through
                // Uri.CREATOR, then the ints from ids 3 and 4.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                int i3 = 0;
                Uri uri = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    i3 = ParcelReader.readInt(parcel, readInt);
                                }
                            } else {
                                i2 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            uri = (Uri) ParcelReader.readParcelable(parcel, readInt, Uri.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new WebImage(i, uri, i2, i3);
            }
            case 10: {
                // Id 2 is read as an IBinder and id 3 as a Scope array through Scope.CREATOR. Ids
                // 4 and 5 are optional Integers, and id 6 is an Account.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                IBinder iBinder = null;
                Scope[] scopeArr = null;
                Integer num = null;
                Integer num2 = null;
                Account account = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch (65535 & readInt) {
                        case 1:
                            i = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            // readBinder supplies the IBinder. If id 2 never appears, the request
                            // is built with null.
                            iBinder = ParcelReader.readBinder(parcel, readInt);
                            break;
                        case 3:
                            scopeArr = (Scope[]) ParcelReader.readTypedArray(parcel, readInt, Scope.CREATOR);
                            break;
                        case 4:
                            // Applies the same null rule as the Long in case 4, but with 4 bytes
                            // for an int. Size 0 leaves num null, and any other size is checked
                            // against 4 before one int is read.
                            int size = ParcelReader.readSize(parcel, readInt);
                            if (size != 0) {
                                ParcelReader.checkSize(parcel, size, 4);
                                num = Integer.valueOf(parcel.readInt());
                                break;
                            } else {
                                num = null;
                                break;
                            }
                        case 5:
                            // Id 5 repeats that rule into num2 with its own size variable. The
                            // name size is already declared in the enclosing switch block, and
                            // Java scopes case-local declarations to the whole block.
                            int size2 = ParcelReader.readSize(parcel, readInt);
                            if (size2 != 0) {
                                ParcelReader.checkSize(parcel, size2, 4);
                                num2 = Integer.valueOf(parcel.readInt());
                                break;
                            } else {
                                num2 = null;
                                break;
                            }
                        case 6:
                            account = (Account) ParcelReader.readParcelable(parcel, readInt, Account.CREATOR);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new AuthAccountRequest(i, iBinder, scopeArr, num, num2, account);
            }
            case 11: {
                // ClientIdentity gets the int from id 1 and the string from id 2. Absent ids leave
                // 0 and null.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            ParcelReader.skipField(parcel, readInt);
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new ClientIdentity(i, str);
            }
            case 12: {
                // Two parcelables come from separate creators: id 2 through Account.CREATOR and id
                // 4 through GoogleSignInAccount.CREATOR. In the constructor call, the int from id
                // 3 sits between them.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                Account account = null;
                int i2 = 0;
                GoogleSignInAccount googleSignInAccount = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    googleSignInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, readInt, GoogleSignInAccount.CREATOR);
                                }
                            } else {
                                i2 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            account = (Account) ParcelReader.readParcelable(parcel, readInt, Account.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new ResolveAccountRequest(i, account, i2, googleSignInAccount);
            }
            case 13: {
                // Five fields are passed in id order: an int, an IBinder, a ConnectionResult read
                // through its CREATOR, and two booleans from ids 4 and 5.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                IBinder iBinder = null;
                ConnectionResult connectionResult = null;
                boolean z = false;
                boolean z2 = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    if (field != 5) {
                                        ParcelReader.skipField(parcel, readInt);
                                    } else {
                                        z2 = ParcelReader.readBoolean(parcel, readInt);
                                    }
                                } else {
                                    z = ParcelReader.readBoolean(parcel, readInt);
                                }
                            } else {
                                connectionResult = (ConnectionResult) ParcelReader.readParcelable(parcel, readInt, ConnectionResult.CREATOR);
                            }
                        } else {
                            iBinder = ParcelReader.readBinder(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new ResolveAccountResponse(i, iBinder, connectionResult, z, z2);
            }
            case 14: {
                // Three ints from ids 1 to 3 and a Scope array from id 4 are passed in id order.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                int i3 = 0;
                Scope[] scopeArr = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    scopeArr = (Scope[]) ParcelReader.readTypedArray(parcel, readInt, Scope.CREATOR);
                                }
                            } else {
                                i3 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            i2 = ParcelReader.readInt(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new SignInButtonConfig(i, i2, i3, scopeArr);
            }
            // The only branch with no readObjectEnd, loop or checkEnd. The parcel is handed whole
            // to the BinderWrapper constructor, so how much is read from it is left entirely to
            // that constructor.
            case 15:
                return new BinderWrapper(parcel);
            case 16: {
                // Id 1 is a Bundle and id 2 a Feature array. The constructor takes the Bundle
                // first, matching id order.
                int end = ParcelReader.readObjectEnd(parcel);
                Feature[] featureArr = null;
                Bundle bundle = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            ParcelReader.skipField(parcel, readInt);
                        } else {
                            featureArr = (Feature[]) ParcelReader.readTypedArray(parcel, readInt, Feature.CREATOR);
                        }
                    } else {
                        bundle = ParcelReader.readBundle(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zzb(bundle, featureArr);
            }
            case 17: {
                // Eleven constructor arguments come from ids 1 to 8 and 10 to 12. Id 9 has no case
                // and goes to skipField like any unknown id.
                int end = ParcelReader.readObjectEnd(parcel);
                Bundle bundle = null;
                Account account = null;
                Feature[] featureArr = null;
                Feature[] featureArr2 = null;
                int i = 0;
                int i2 = 0;
                int i3 = 0;
                boolean z = false;
                String str = null;
                IBinder iBinder = null;
                Scope[] scopeArr = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch (65535 & readInt) {
                        case 1:
                            i = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            i2 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 3:
                            i3 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 4:
                            str = ParcelReader.readString(parcel, readInt);
                            break;
                        case 5:
                            iBinder = ParcelReader.readBinder(parcel, readInt);
                            break;
                        case 6:
                            scopeArr = (Scope[]) ParcelReader.readTypedArray(parcel, readInt, Scope.CREATOR);
                            break;
                        case 7:
                            bundle = ParcelReader.readBundle(parcel, readInt);
                            break;
                        case 8:
                            account = (Account) ParcelReader.readParcelable(parcel, readInt, Account.CREATOR);
                            break;
                        case 10:
                            // Ids 10 and 11 both hold Feature arrays read through the same
                            // creator. Separate locals keep them apart, and they become the ninth
                            // and tenth arguments in that order.
                            featureArr = (Feature[]) ParcelReader.readTypedArray(parcel, readInt, Feature.CREATOR);
                            break;
                        case 11:
                            featureArr2 = (Feature[]) ParcelReader.readTypedArray(parcel, readInt, Feature.CREATOR);
                            break;
                        case 12:
                            z = ParcelReader.readBoolean(parcel, readInt);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                // Argument order follows id order throughout, so a value added for a new id
                // belongs at the matching position.
                return new GetServiceRequest(i, i2, i3, str, iBinder, scopeArr, bundle, account, featureArr, featureArr2, z);
            }
            case 18: {
                // Reads only id 1. A parcel holding nothing but unknown ids still reaches the zzr
                // constructor with 0.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((65535 & readInt) != 1) {
                        ParcelReader.skipField(parcel, readInt);
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zzr(i);
            }
            case 19: {
                // The int from id 1 and a StringToIntConverter read from id 2 through its CREATOR
                // are passed to zaa in that order.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                StringToIntConverter stringToIntConverter = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            ParcelReader.skipField(parcel, readInt);
                        } else {
                            stringToIntConverter = (StringToIntConverter) ParcelReader.readParcelable(parcel, readInt, StringToIntConverter.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zaa(i, stringToIntConverter);
            }
            case 20: {
                // Id 1 is an int, id 2 a string and id 3 a FastJsonResponse$Field read through its
                // own CREATOR. They go to zam in id order.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                FastJsonResponse$Field fastJsonResponse$Field = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                fastJsonResponse$Field = (FastJsonResponse$Field) ParcelReader.readParcelable(parcel, readInt, FastJsonResponse$Field.CREATOR);
                            }
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zam(i, str, fastJsonResponse$Field);
            }
            case 21: {
                // Id 2 is a list whose elements are read through zal.CREATOR, and id 3 is a
                // string. The constructor nonetheless takes the string before the list.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                ArrayList arrayList = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                str = ParcelReader.readString(parcel, readInt);
                            }
                        } else {
                            arrayList = ParcelReader.readTypedList(parcel, readInt, zal.CREATOR);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zak(i, str, arrayList);
            }
            case 22: {
                // Mirrors the previous branch with the ids swapped: id 2 is the string and id 3 a
                // list read through zam.CREATOR. Here the constructor order matches id order.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                ArrayList arrayList = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                arrayList = ParcelReader.readTypedList(parcel, readInt, zam.CREATOR);
                            }
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zal(i, str, arrayList);
            }
            case 23: {
                // Id 3 is read through zak.CREATOR into zakVar, and id 2 is kept as raw bytes
                // rather than decoded.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                Parcel parcel2 = null;
                zak zakVar = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                zakVar = (zak) ParcelReader.readParcelable(parcel, readInt, zak.CREATOR);
                            }
                        } else {
                            // Copies the field's raw bytes into a parcel of their own
                            int size = ParcelReader.readSize(parcel, readInt);
                            // The start is saved because appendFrom takes an offset and length in
                            // the source. The source position is then set past the copied bytes by
                            // hand, so the loop resumes at the next header. Example: size 24 at
                            // position 100 copies bytes 100 to 123 and leaves the position at 124.
                            int dataPosition = parcel.dataPosition();
                            if (size != 0) {
                                // A non-empty field gets a freshly obtained Parcel that is passed
                                // to SafeParcelResponse and not recycled in this method. A zero
                                // size gives null instead of an empty parcel.
                                parcel2 = Parcel.obtain();
                                parcel2.appendFrom(parcel, dataPosition, size);
                                parcel.setDataPosition(dataPosition + size);
                            } else {
                                parcel2 = null;
                            }
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new SafeParcelResponse(i, parcel2, zakVar);
            }
            case 24: {
                // Ids 1 and 3 are ints and id 2 a string. The constructor takes the two ints first
                // and the string last.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                String str = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                i2 = ParcelReader.readInt(parcel, readInt);
                            }
                        } else {
                            str = ParcelReader.readString(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new FavaDiagnosticsEntity(i, i2, str);
            }
            case 25: {
                // Fifteen arguments come from ids 1, 2, 4, 5, 6, 8 and 10 through 18, while ids 3,
                // 7 and 9 have no case and are skipped. Because constructor order differs from id
                // order, each local must be matched by id, not by position.
                int end = ParcelReader.readObjectEnd(parcel);
                String str = null;
                ArrayList arrayList = null;
                String str2 = null;
                int i = 0;
                int i2 = 0;
                String str3 = null;
                String str4 = null;
                String str5 = null;
                int i4 = 0;
                float f = 0.0f;
                long j = 0;
                long j2 = 0;
                long j3 = 0;
                int i3 = 0;
                boolean z = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    switch (65535 & readInt) {
                        case 1:
                            i = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 2:
                            j = ParcelReader.readLong(parcel, readInt);
                            break;
                        case 4:
                            str = ParcelReader.readString(parcel, readInt);
                            break;
                        case 5:
                            i2 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 6:
                            arrayList = ParcelReader.readStringList(parcel, readInt);
                            break;
                        case 8:
                            j2 = ParcelReader.readLong(parcel, readInt);
                            break;
                        case 10:
                            str2 = ParcelReader.readString(parcel, readInt);
                            break;
                        case 11:
                            // Id 11 lands in i3, which becomes the third constructor argument even
                            // though its id comes late.
                            i3 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 12:
                            str3 = ParcelReader.readString(parcel, readInt);
                            break;
                        case 13:
                            str4 = ParcelReader.readString(parcel, readInt);
                            break;
                        case 14:
                            i4 = ParcelReader.readInt(parcel, readInt);
                            break;
                        case 15:
                            // Id 15 is the only float read in this method, taken through
                            // readFloat.
                            f = ParcelReader.readFloat(parcel, readInt);
                            break;
                        case 16:
                            j3 = ParcelReader.readLong(parcel, readInt);
                            break;
                        case 17:
                            str5 = ParcelReader.readString(parcel, readInt);
                            break;
                        case 18:
                            z = ParcelReader.readBoolean(parcel, readInt);
                            break;
                        default:
                            ParcelReader.skipField(parcel, readInt);
                            break;
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                // By id, the arguments are 1, 2, 11, 4, 5, 6, 12, 8, 14, 10, 13, 15, 16, 17 and 18
                // in that order.
                return new WakeLockEvent(i, j, i3, str, i2, arrayList, str3, j2, i4, str2, str4, f, j3, str5, z);
            }
            case 26: {
                // Reads the same four kinds of value as case 6, but here ids 1 to 4 follow
                // constructor order and no id 1000 is read.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                int i2 = 0;
                String str = null;
                PendingIntent pendingIntent = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    str = ParcelReader.readString(parcel, readInt);
                                }
                            } else {
                                pendingIntent = (PendingIntent) ParcelReader.readParcelable(parcel, readInt, PendingIntent.CREATOR);
                            }
                        } else {
                            i2 = ParcelReader.readInt(parcel, readInt);
                        }
                    } else {
                        i = ParcelReader.readInt(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new ConnectionResult(i, i2, pendingIntent, str);
            }
            case 27: {
                // j starts at -1 rather than 0, so a parcel without id 3 yields -1 for the long.
                // Id 1 is the string and id 2 the int, yet the constructor takes the long first
                // and the string last.
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                long j = -1;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                ParcelReader.skipField(parcel, readInt);
                            } else {
                                j = ParcelReader.readLong(parcel, readInt);
                            }
                        } else {
                            i = ParcelReader.readInt(parcel, readInt);
                        }
                    } else {
                        str = ParcelReader.readString(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new Feature(j, i, str);
            }
            case 28: {
                int end = ParcelReader.readObjectEnd(parcel);
                int i = 0;
                String str = null;
                IBinder iBinder = null;
                boolean z = false;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    int field = 65535 & readInt;
                    if (field != 1) {
                        if (field != 2) {
                            if (field != 3) {
                                if (field != 4) {
                                    ParcelReader.skipField(parcel, readInt);
                                } else {
                                    z = ParcelReader.readBoolean(parcel, readInt);
                                }
                            } else {
                                // Id 3 is read as a boolean but held in an int as 1 or 0, then
                                // turned back by i != 0 at construction. The value passed always
                                // equals the boolean that was read, and it stays false if id 3 is
                                // missing.
                                i = ParcelReader.readBoolean(parcel, readInt) ? 1 : 0;
                            }
                        } else {
                            iBinder = ParcelReader.readBinder(parcel, readInt);
                        }
                    } else {
                        str = ParcelReader.readString(parcel, readInt);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                // The string, IBinder and two booleans are passed in id order 1, 2, 3, 4.
                return new zzk(str, iBinder, i != 0, z);
            }
            default: {
                // Reached by every type code outside 0 to 28. Only id 1 is read, as a Credential
                // through Credential.CREATOR. It is wrapped in zzs, and null is passed if id 1 is
                // absent.
                int end = ParcelReader.readObjectEnd(parcel);
                Credential credential = null;
                while (parcel.dataPosition() < end) {
                    int readInt = parcel.readInt();
                    if ((65535 & readInt) != 1) {
                        ParcelReader.skipField(parcel, readInt);
                    } else {
                        credential = (Credential) ParcelReader.readParcelable(parcel, readInt, Credential.CREATOR);
                    }
                }
                ParcelReader.checkEnd(parcel, end);
                return new zzs(credential);
            }
        }
    }

    /**
     * Allocates an array of length i whose element class matches the class createFromParcel builds
     * for the same type code. Every element starts as null, and a negative i makes Java throw
     * NegativeArraySizeException.
     */
    @Override
    public final Object[] newArray(int i) {
        // Each case must name the same class as the matching case in createFromParcel. Otherwise
        // the array's element type would not match the objects read for that code.
        switch (this.type) {
            case 0:
                return new SignInAccount[i];
            case 1:
                return new AccountChangeEvent[i];
            case 2:
                return new AccountChangeEventsRequest[i];
            case 3:
                return new AccountChangeEventsResponse[i];
            case 4:
                return new TokenData[i];
            case 5:
                return new Scope[i];
            case 6:
                return new Status[i];
            case 7:
                return new BitmapTeleporter[i];
            case 8:
                return new DataHolder[i];
            case 9:
                return new WebImage[i];
            case 10:
                return new AuthAccountRequest[i];
            case 11:
                return new ClientIdentity[i];
            case 12:
                return new ResolveAccountRequest[i];
            case 13:
                return new ResolveAccountResponse[i];
            case 14:
                return new SignInButtonConfig[i];
            case 15:
                return new BinderWrapper[i];
            case 16:
                return new zzb[i];
            case 17:
                return new GetServiceRequest[i];
            case 18:
                return new zzr[i];
            case 19:
                return new zaa[i];
            case 20:
                return new zam[i];
            case 21:
                return new zak[i];
            case 22:
                return new zal[i];
            case 23:
                return new SafeParcelResponse[i];
            case 24:
                return new FavaDiagnosticsEntity[i];
            case 25:
                return new WakeLockEvent[i];
            case 26:
                return new ConnectionResult[i];
            case 27:
                return new Feature[i];
            case 28:
                return new zzk[i];
            default:
                // Pairs with the default branch of createFromParcel and covers every code outside
                // 0 to 28.
                return new zzs[i];
        }
    }
}
