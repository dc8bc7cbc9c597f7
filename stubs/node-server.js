// Stand-in for the chain node and the plugin server, which cannot be had here: a small working
// replacement on loopback. It serves permissions from a JSON data file, the chain state that eosjs
// asks for while signing, and push_transaction, which checks each signature against the keys of
// the authorizing actor's permission under the chain id it serves.
// Settings (environment): PORT (0 picks a free one), CHAIN_ID, DATA (the data file).
// It prints "listening <port>" once ready and exits when its standard input closes.
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const Eos = require('eosjs');

const chainId = process.env.CHAIN_ID;
const accounts = JSON.parse(fs.readFileSync(process.env.DATA || path.join(__dirname, 'permissions.json'), 'utf8'));
const eos = Eos({chainId: chainId});
const {ecc, Fcbuffer} = Eos.modules;
const started = new Date();
const abis = {
  'eosio.token': path.join(path.dirname(require.resolve('eosjs')), 'schema', 'eosio.token.abi.json')
};

function headBlockNum() {
  return 10 + Math.floor((Date.now() - started.getTime()) / 500);
}

function block(num) {
  const id = crypto.createHash('sha256').update(chainId + ':' + num).digest();
  id.writeUInt32BE(num, 0);
  return {block_num: num, id: id.toString('hex'), ref_block_prefix: id.readUInt32LE(8),
    timestamp: new Date(started.getTime() + num * 500).toISOString().slice(0, -1)};
}

function permission(actor, name) {
  return (accounts[actor] || []).find(p => p.perm_name === name);
}

function pushTransaction(body) {
  const trx = eos.fc.structs.transaction.fromObject(body.transaction);
  const packed = Fcbuffer.toBuffer(eos.fc.structs.transaction, trx);
  const digest = Buffer.concat([Buffer.from(chainId, 'hex'), packed, Buffer.alloc(32)]);
  const signers = (body.signatures || []).map(sig => ecc.recover(sig, digest));
  const processed = [];
  for (const action of body.transaction.actions) {
    for (const auth of action.authorization) {
      const perm = permission(auth.actor, auth.permission);
      if (!perm) {
        throw new Error('unknown permission ' + auth.actor + '@' + auth.permission);
      }
      const keys = perm.required_auth.keys.map(k => k.key);
      if (!signers.some(key => keys.includes(key))) {
        throw new Error('transaction declares authority ' + auth.actor + '@' + auth.permission
          + ' but its signatures do not satisfy it');
      }
    }
    processed.push({account: action.account, name: action.name});
  }
  const id = crypto.createHash('sha256').update(packed).digest('hex');
  return {transaction_id: id, processed: {id: id, block_num: headBlockNum() + 1, action_traces: processed}};
}

const routes = {
  '/v1/info/get_permission': body => {
    if (!accounts[body.account_name]) {
      throw new Error('unknown account ' + body.account_name);
    }
    return {permissions: accounts[body.account_name]};
  },
  '/v1/chain/get_info': () => {
    const head = headBlockNum();
    return {chain_id: chainId, head_block_num: head, last_irreversible_block_num: head - 2,
      head_block_id: block(head).id, head_block_time: block(head).timestamp};
  },
  '/v1/chain/get_block': body => block(Number(body.block_num_or_id)),
  '/v1/chain/get_abi': body => {
    if (!abis[body.account_name]) {
      throw new Error('unknown contract ' + body.account_name);
    }
    return {account_name: body.account_name, abi: JSON.parse(fs.readFileSync(abis[body.account_name], 'utf8'))};
  },
  '/v1/chain/push_transaction': pushTransaction
};

const server = http.createServer((req, res) => {
  let text = '';
  req.on('data', chunk => text += chunk);
  req.on('end', () => {
    let status = 200;
    let answer;
    try {
      const route = routes[req.url];
      if (!route) {
        status = 404;
        throw new Error('no route ' + req.url);
      }
      answer = route(text ? JSON.parse(text) : {});
    } catch (e) {
      status = status === 200 ? 500 : status;
      answer = {code: status, error: {what: e.message}};
    }
    res.writeHead(status, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(answer));
  });
});

server.listen(Number(process.env.PORT || 0), '127.0.0.1', () => {
  console.log('listening ' + server.address().port);
});
process.stdin.on('end', () => process.exit(0));
process.stdin.resume();
