// Seeding for the stand-in of Android's contacts provider (ContactsProviderStandIn; Robolectric has no contacts
// provider). Reads a seed text file and writes it into the provider the way a sync adapter would: one applyBatch
// per contact, a raw contact insert followed by data row inserts that back-reference its id.
//
// Seed format (UTF-8 text):
//   - One contact per block; blocks are separated by blank lines. Lines starting with '#' are comments.
//   - Each line is "key: value"; keys are case-insensitive; phone, email and data may repeat.
//   - name: <display name>          required. Stored as a structured name row (split into given/middle/family).
//   - account: <type> | <name> [| <data set>]
//                                   the raw contact's account; without it the contact has no account (local).
//   - phone: [<type> |] <number>    type: home, mobile, work, fax_work, fax_home, pager, other, main, or any other
//                                   text, which becomes a custom label. Without a type: mobile.
//   - email: [<type> |] <address>   type: home, work, other, mobile, or a custom label. Without a type: other.
//   - note: <text>                  a note row; "\n" in the text stands for a line break.
//   - photo: #RRGGBB | <file>       the contact's photo (super primary, as the Contacts app sets it): a 96x96
//                                   one-colour PNG, or the bytes of an image file (a relative path is resolved
//                                   against the seed file's folder).
//   - me: yes                       this block is the user's profile ("me"); its ids lie in the profile id space
//                                   (>= ContactsContract.Profile.MIN_ID). At most one block.
//   - data: <mimetype> | dataN=<value> [| dataN=<value> ...]
//                                   any other data row, e.g. "data: vnd.android.cursor.item/im | data1=x | data5=-1".
package standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ContactsSeed {

    /** One block of the seed file. */
    public static class Entry {
        public String name;
        public String accountType;
        public String accountName;
        public String dataSet;
        public boolean me;
        public String note;
        public byte[] photo;
        public final List<String[]> phones = new ArrayList<>();   // {type word or label, number}
        public final List<String[]> emails = new ArrayList<>();   // {type word or label, address}
        public final List<Map<String, String>> data = new ArrayList<>(); // mimetype + dataN columns
    }

    public static List<Entry> parse(File seed) throws IOException {
        List<Entry> entries = new ArrayList<>();
        Entry current = null;
        int lineNo = 0;
        for (String raw : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
            lineNo++;
            String line = raw.trim();
            if (line.isEmpty()) {
                current = null;
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            int colon = line.indexOf(':');
            String key = (colon < 0 ? line : line.substring(0, colon)).trim().toLowerCase(Locale.ROOT);
            String value = colon < 0 ? "" : line.substring(colon + 1).trim();
            if (current == null) {
                current = new Entry();
                entries.add(current);
            }
            String[] parts = value.split("\\s*\\|\\s*");
            switch (key) {
                case "name":
                    current.name = value;
                    break;
                case "account":
                    if (parts.length < 2) {
                        throw new IOException(seed + ":" + lineNo + ": account needs \"<type> | <name>\"");
                    }
                    current.accountType = parts[0];
                    current.accountName = parts[1];
                    current.dataSet = parts.length > 2 ? parts[2] : null;
                    break;
                case "phone":
                    current.phones.add(parts.length > 1 ? new String[]{parts[0], parts[1]} : new String[]{"mobile", parts[0]});
                    break;
                case "email":
                    current.emails.add(parts.length > 1 ? new String[]{parts[0], parts[1]} : new String[]{"other", parts[0]});
                    break;
                case "note":
                    current.note = value.replace("\\n", "\n");
                    break;
                case "photo":
                    current.photo = value.startsWith("#") ? solidPng(Integer.parseInt(value.substring(1), 16), 96)
                            : Files.readAllBytes(resolve(seed, value).toPath());
                    break;
                case "me":
                    current.me = value.isEmpty() || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") || value.equals("1");
                    break;
                case "data": {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put(ContactsContract.Data.MIMETYPE, parts[0]);
                    for (int i = 1; i < parts.length; i++) {
                        int eq = parts[i].indexOf('=');
                        if (eq < 0) {
                            throw new IOException(seed + ":" + lineNo + ": expected dataN=value, got " + parts[i]);
                        }
                        row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
                    }
                    current.data.add(row);
                    break;
                }
                default:
                    throw new IOException(seed + ":" + lineNo + ": unknown key " + key);
            }
        }
        int profiles = 0;
        for (Entry e : entries) {
            if (e.name == null) {
                throw new IOException(seed + ": a block has no name");
            }
            profiles += e.me ? 1 : 0;
        }
        if (profiles > 1) {
            throw new IOException(seed + ": more than one \"me\" block");
        }
        return entries;
    }

    /** Parses the seed and writes every contact into the provider. */
    public static List<Entry> load(File seed, ContentProvider provider) throws IOException {
        List<Entry> entries = parse(seed);
        for (Entry e : entries) {
            try {
                provider.applyBatch(operations(e));
            } catch (OperationApplicationException ex) {
                throw new IOException(ex);
            }
        }
        return entries;
    }

    public static ArrayList<ContentProviderOperation> operations(Entry e) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(e.me ? ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI : ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, e.accountType)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, e.accountName)
                .withValue(ContactsContract.RawContacts.DATA_SET, e.dataSet)
                .build());
        ops.add(data(StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, e.name).build());
        for (String[] phone : e.phones) {
            int type = phoneType(phone[0]);
            ops.add(data(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone[1]).withValue(Phone.TYPE, type)
                    .withValue(Phone.LABEL, type == Phone.TYPE_CUSTOM ? phone[0] : null).build());
        }
        for (String[] email : e.emails) {
            int type = emailType(email[0]);
            ops.add(data(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email[1]).withValue(Email.TYPE, type)
                    .withValue(Email.LABEL, type == Email.TYPE_CUSTOM ? email[0] : null).build());
        }
        if (e.note != null) {
            ops.add(data(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, e.note).build());
        }
        if (e.photo != null) {
            ops.add(data(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, e.photo)
                    .withValue(ContactsContract.Data.IS_PRIMARY, 1).withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1).build());
        }
        for (Map<String, String> row : e.data) {
            ContentProviderOperation.Builder b = data(row.get(ContactsContract.Data.MIMETYPE));
            for (Map.Entry<String, String> col : row.entrySet()) {
                if (!col.getKey().equals(ContactsContract.Data.MIMETYPE)) {
                    b.withValue(col.getKey(), col.getValue());
                }
            }
            ops.add(b.build());
        }
        return ops;
    }

    private static ContentProviderOperation.Builder data(String mimetype) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimetype);
    }

    private static int phoneType(String word) {
        switch (word.toLowerCase(Locale.ROOT)) {
            case "home": return Phone.TYPE_HOME;
            case "mobile": return Phone.TYPE_MOBILE;
            case "work": return Phone.TYPE_WORK;
            case "fax_work": return Phone.TYPE_FAX_WORK;
            case "fax_home": return Phone.TYPE_FAX_HOME;
            case "pager": return Phone.TYPE_PAGER;
            case "other": return Phone.TYPE_OTHER;
            case "main": return Phone.TYPE_MAIN;
            default: return Phone.TYPE_CUSTOM;
        }
    }

    private static int emailType(String word) {
        switch (word.toLowerCase(Locale.ROOT)) {
            case "home": return Email.TYPE_HOME;
            case "work": return Email.TYPE_WORK;
            case "other": return Email.TYPE_OTHER;
            case "mobile": return Email.TYPE_MOBILE;
            default: return Email.TYPE_CUSTOM;
        }
    }

    private static File resolve(File seed, String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(seed.getAbsoluteFile().getParentFile(), path);
    }

    /** A size x size PNG (8-bit RGB) of one colour, encoded here so it is a real PNG in any graphics mode. */
    public static byte[] solidPng(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + 3 * size];
            for (int x = 0; x < size; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < size; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, size);
        writeInt(header, size);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
