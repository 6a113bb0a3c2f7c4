// Stand-in for Realm Java's io.realm.FieldAttribute: attributes RealmObjectSchema.addField gives a field.
package io.realm;

public enum FieldAttribute { PRIMARY_KEY }
